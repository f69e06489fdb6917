/*
 * Carries the category list and the ids of selected categories from the server;
 * initSelectedCategory copies that selection onto the categories.
 */
package com.telvovex.data.response;

import com.telvovex.data.QuestionCategoryInfoData;

import java.io.Serializable;
import java.util.List;

public class CategoriesResponseData implements Serializable {

    private static final long serialVersionUID = 5113000510099797951L;
    public List<QuestionCategoryInfoData> categories;
    public List<Integer> selected;
    
    public boolean request_error = false;
    
    /**
     * Does nothing if either list is null or empty, so an empty selection leaves every category's
     * existing flag unchanged.
     */
    public void initSelectedCategory(){
        if(null != categories 
            && !categories.isEmpty()
            && null != selected
            && !selected.isEmpty()){
            for(QuestionCategoryInfoData eachCategory: categories){
                eachCategory.selected = selected.contains(eachCategory.cid);
            }
        }
    }
}
