/*
 * Holds a user's identity bindings and records local edits to them. bind and unbind find entries
 * whose type equals a ThirdPartyFlag ordinal, change their status to a BindingStatus ordinal, and
 * set isChange.
 */
package com.telvovex.data.response;

import com.telvovex.data.IdentityBindingInfoData;
import com.telvovex.data.common.ThirdPartyFlag;

import java.util.ArrayList;
import java.util.List;

public class UserBindingInfoResonseData {
    public List<IdentityBindingInfoData> bindings;
    
    public boolean isChange = false;
    
    /**
     * Does nothing, not even setting isChange, when the list is null or empty or the flag is null;
     * otherwise isChange is set even if no entry matched.
     */
    public void unBind(ThirdPartyFlag thirdPartyFlag){
        if(null != bindings
            && !bindings.isEmpty()
            && null != thirdPartyFlag){
            for(IdentityBindingInfoData eachIdentity: bindings){
                if(eachIdentity.type == thirdPartyFlag.ordinal()){
                    eachIdentity.status = IdentityBindingInfoData.BindingStatus.UNBINDING.ordinal();
                }
            }
            this.isChange = true;
        }
    }
    
    /**
     * Creates the list if it is null and appends a new entry when no type matches, so a flag is
     * never missing after this call. A null flag throws NullPointerException.
     */
    public void bind(ThirdPartyFlag thirdPartyFlag){
        if(null == this.bindings){
            this.bindings = new ArrayList<IdentityBindingInfoData>();
        }
        boolean flag = false;
        for(IdentityBindingInfoData eachIdentity: this.bindings){
            if(eachIdentity.type == thirdPartyFlag.ordinal()){
                eachIdentity.status = IdentityBindingInfoData.BindingStatus.BINDING.ordinal();
                flag = true;
            }
        }
        
        if(!flag){
            IdentityBindingInfoData i = new IdentityBindingInfoData();
            i.type = thirdPartyFlag.ordinal();
            i.status = IdentityBindingInfoData.BindingStatus.BINDING.ordinal();
            bindings.add(i);
        }
        
        this.isChange = true;
    }
}
