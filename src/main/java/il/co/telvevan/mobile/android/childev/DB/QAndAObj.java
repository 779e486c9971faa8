/*
 * Holds one row of the q_and_a table: set fills it from a cursor by position in COLUMNS order, and
 * get turns it back into ContentValues for writing.
 */
package il.co.telvevan.mobile.android.childev.DB;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class QAndAObj implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String TABLE = "q_and_a";
	public static final String COLUMN_RID = "rid";
	public static final String COLUMN_QUESTION = "question";
	public static final String COLUMN_ANSWER = "answer";
	
	public static final String[] COLUMNS = {
		COLUMN_RID,
		COLUMN_QUESTION,
		COLUMN_ANSWER
	};
	
	private int rid;
	private String question;
	private String answer;
	
	public void set(Cursor cursor) {
		int index = 0;
		// Columns are read by index, so the query must select rid, question and answer in exactly
		// that order.
		rid = cursor.getInt(index++);
		question = cursor.getString(index++);
		answer = cursor.getString(index++);		
	}
	
	public ContentValues get() {
		ContentValues vals = new ContentValues();
		// A rid of 0 is left out of the values, so no row id is written for it.
		if (rid != 0) {
			vals.put(COLUMN_RID, rid);
		}
		vals.put(COLUMN_QUESTION, question);
		vals.put(COLUMN_ANSWER, answer);
		return vals;
	}

	public int getRid() {
		return rid;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
	
	

}
