/*
 * Serializable holder of an int lock level; the nested enum lists four levels, ordinals 0 to 3.
 */
package com.telvovex.data;

import java.io.Serializable;

public class QuestionLockData implements Serializable {
	
	
	public enum QuestionLock{
		ALL ,							//0 all
		FRIEND_STRANGERLOCK,			//1 stranger lock
		FRIEND, 						//2 only friend 
		CLOSE							//3 closed
	}

	private static final long serialVersionUID = 1L;
	
	public int question_lock;
	

}
