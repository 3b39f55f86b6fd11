/*
 * Plain holder of per-day nutrition totals, not an annotated entity; getPheAsMg multiplies phe by
 * 1000, e.g. 0.4 gives 400.
 */
package com.pelvinor.dao.beans;

public class History {
	private static final long serialVersionUID = 2972580833362076125L;
	public String date;
    public Double protein = 0.0;
    public Double phe = 0.0;
    public Integer kcal = 0;
    public Integer carb = 0;
    public Integer fat = 0;
    public Double pheLevel = 0.0;
    public Double weight = 0.0;

    public Double getPhe() {
	    return phe;
    }
    
    public Double getPheAsMg() {
	   return phe*1000;
    }

	public void setPhe(Double phe) {
		this.phe = phe;
	}
}
