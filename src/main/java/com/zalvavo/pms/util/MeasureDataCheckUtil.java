/*
 * Grades arrays of measured deviations against tolerance bands and returns the worst grade: 0
 * within tolerance, 1 beyond it but within 1.5 times the limit, 2 beyond that. Each check starts
 * at 0 and folds every reading in with getMax, so an empty array grades 0 and one bad reading
 * decides the result. Readings come through JSONArray.getDouble, which throws JSONException for a
 * missing or non-numeric entry.
 */
package com.zalvavo.pms.util;

import org.json.JSONArray;
import org.json.JSONException;

public class MeasureDataCheckUtil {

	/**
	 * 垂直度
	 * 
	 * @return 0 正常； 1 超出允许偏差但在1.5倍以内; 2偏差过大
	 * @throws JSONException
	 */
	public static int Check_CZD(JSONArray czdja,int mlb, Double sjcgg) throws JSONException {
		// Stays 0 for any mlb other than 0, 1 or 3; the array is then not read at all.
		int intresult = 0;

			// On the mlb 0, 1 and 3 paths sjcgg is unboxed for comparison, so it must not be null
			// there.
			switch (mlb) {
	        case 0:
		    case 1: {
			  int lmax=0;
			  int hmax=10;
			  // The upper limit is 12 when sjcgg exceeds 6, otherwise 10; e.g. sjcgg 7 gives hmax
			  // 12, so a reading of 15 (at most 18) grades 1 and 19 grades 2.
			  if(sjcgg>6){
				  hmax=12;
			  }else{
				  hmax=10;
			  }
			
			  int r = 0;
			  for (int s = 0; s < czdja.length(); s++) {
				
				  if(czdja.getDouble(s)>=lmax&&czdja.getDouble(s)<=hmax){
					  r= getMax(r, 0); 
				  }else if((czdja.getDouble(s)<lmax&&czdja.getDouble(s)>=1.5*lmax)||(czdja.getDouble(s)>hmax&&czdja.getDouble(s)<=1.5*hmax)){
					  r=getMax(r, 1);
				  }else{
					  r=getMax(r, 2);
				  }
			  }
			  intresult = r;
		    }
			break;
		
		    case 3:{
			  int lmax=0;
			  int hmax=5;
			  // For mlb 3 the limit is 10 when sjcgg exceeds 3, otherwise 5; e.g. sjcgg 2 gives
			  // hmax 5, so 7 grades 1 (at most 7.5) and 8 grades 2.
			  if(sjcgg>3){
					  hmax=10;
				  }else{
					  hmax=5;
				  }
			  int r = 0;
			  for (int s = 0; s < czdja.length(); s++) {
				
				  if(czdja.getDouble(s)>=lmax&&czdja.getDouble(s)<=hmax){
					  r= getMax(r, 0); 
				  }else if((czdja.getDouble(s)<lmax&&czdja.getDouble(s)>=1.5*lmax)||(czdja.getDouble(s)>hmax&&czdja.getDouble(s)<=1.5*hmax)){
					  r=getMax(r, 1);
				  }else{
					  r=getMax(r, 2);
				  }
			  }
			  intresult = r;
		  }


		break;
		default:
		break;

		}

		return intresult;
	}

	/**
	 * 接槎垂直度
	 * @return 0 正常； 1 超出允许偏差但在1.5倍以内; 2偏差过大
     * @throws JSONException
     */
	public static int Check_JMCC(JSONArray czdja) throws JSONException {

		// Asymmetric band: positive readings allow up to 10 (grade 1 up to 15), negative ones down
		// to -5 (grade 1 down to -7.5); e.g. -6 grades 1 and -8 grades 2, and exactly 0 grades 0.
		int lmax=-5;
		int hmax=10;
		int r = 0;
		for (int s = 0; s < czdja.length(); s++) {
			if(czdja.getDouble(s)>0){
				if(czdja.getDouble(s)<=hmax){
					r = getMax(r, 0);
				}else if(czdja.getDouble(s)<=1.5*hmax){
					r = getMax(r, 1);
				}else{
					r=getMax(r, 2);
				}
			}else if(czdja.getDouble(s)<0){
				if(czdja.getDouble(s)>=lmax){
					r = getMax(r, 0);
				}else if(czdja.getDouble(s)>=1.5*lmax){
					r = getMax(r, 1);
				}else{
					r=getMax(r, 2);
				}
			}else{
				r = getMax(r, 0);
			}
		}
		return r;
	}

	/**
	 * 平整度
	 * 
	 * @return 0 正常； 1 超出允许偏差但在1.5倍以内; 2偏差过大
	 * @throws JSONException
	 */
	public static int Check_PZD(JSONArray czdja,int mlb) throws JSONException {
		int lmax=0;
		int hmax=15;
		// The limit drops from 15 to 8 for mlb 1 or 3; e.g. with mlb 3 a reading of 10 (at most
		// 12) grades 1 and 13 grades 2. As in Check_CZD, negative readings always grade 2.
		if(mlb==1||mlb==3){
			hmax=8;
		}
		int r = 0;
		for (int s = 0; s < czdja.length(); s++) {
			if(czdja.getDouble(s)>=lmax&&czdja.getDouble(s)<=hmax){
				r = getMax(r, 0);
			}else if((czdja.getDouble(s)<lmax&&czdja.getDouble(s)>=1.5*lmax)||(czdja.getDouble(s)>hmax&&czdja.getDouble(s)<=1.5*hmax)){
				r = getMax(r, 1);
			}else{
				r=getMax(r, 2);
			}
		}
		return r;
	}

	/**
	 * 竖向
	 * 
	 * @return 0 正常； 1 超出允许偏差但在1.5倍以内; 2偏差过大
	 * @throws JSONException
	 */
	public static int Check_HD(JSONArray czdja) throws JSONException {

		// Uses the same bands as Check_JMCC; the empty-array branch returns the 0 the loop would
		// also yield.
		if (czdja.length() > 0) {
			int lmax=-5;
			int hmax=10;
			int r = 0;
			for (int s = 0; s < czdja.length(); s++) {
				if(czdja.getDouble(s)>0){
					if(czdja.getDouble(s)<=hmax){
						r = getMax(r, 0);
				    }else if(czdja.getDouble(s)<=1.5*hmax){
						r = getMax(r, 1);
					}else{
						r=getMax(r, 2);
					}
				}else if(czdja.getDouble(s)<0){
					if(czdja.getDouble(s)>=lmax){
						r = getMax(r, 0);
					}else if(czdja.getDouble(s)>=1.5*lmax){
						r = getMax(r, 1);
					}else{
						r=getMax(r, 2);
					}
				}else{
					r = getMax(r, 0);
				}
			}
			return r;

		} else {
			return 0;
		}
	}

	/**
	 * 	门窗矩形孔洞边长允许偏差
	 * 
	 * @return 0 正常； 1 超出允许偏差但在1.5倍以内; 2偏差过大
	 * @throws JSONException
	 */
	public static int Check_MCDKCC(JSONArray czdja,boolean isDoSNDM) throws JSONException {

		// Each entry is an inner array of deviations graded in a symmetric band of plus or minus
		// 10; readings inside it leave the grade unchanged, those beyond 10 up to 15 in size raise
		// it to 1 and larger ones to 2, e.g. -12 gives 1 and 16 gives 2.
		int lmax=-10;
		int hmax=10;
		int r = 0;
		for (int s = 0; s < czdja.length(); s++) {

			// An added opening left blank is stored as an empty array and has nothing to grade.
			if(czdja.getJSONArray(s).length()==0){
				continue;
			}
			// Indexes 0 and 1 are read unconditionally, so a non-empty inner array needs at least
			// two values or getDouble throws.
			if(czdja.getJSONArray(s).getDouble(0)>0){
				if(czdja.getJSONArray(s).getDouble(0)>hmax&&czdja.getJSONArray(s).getDouble(0)<=1.5*hmax){
					r = getMax(r, 1);
				}else if(czdja.getJSONArray(s).getDouble(0)>1.5*hmax){
					r=getMax(r, 2);
				}
			}else if(czdja.getJSONArray(s).getDouble(0)<0){
				if(czdja.getJSONArray(s).getDouble(0)>=1.5*lmax&&czdja.getJSONArray(s).getDouble(0)<lmax){
					r = getMax(r, 1);
				}else if(czdja.getJSONArray(s).getDouble(0)<1.5*lmax){
					r=getMax(r, 2);
				}
			}
			if(czdja.getJSONArray(s).getDouble(1)>0){
				if(czdja.getJSONArray(s).getDouble(1)>hmax&&czdja.getJSONArray(s).getDouble(1)<=1.5*hmax){
					r = getMax(r, 1);
				}else if(czdja.getJSONArray(s).getDouble(1)>1.5*hmax){
					r=getMax(r, 2);
				}
			}else if(czdja.getJSONArray(s).getDouble(1)<0){
				if(czdja.getJSONArray(s).getDouble(1)>=1.5*lmax&&czdja.getJSONArray(s).getDouble(1)<lmax){
					r = getMax(r, 1);
				}else if(czdja.getJSONArray(s).getDouble(1)<1.5*lmax){
					r=getMax(r, 2);
				}
			}
			// With isDoSNDM, indexes 2 and 3 are graded only when present; without it they are
			// read unconditionally, so each non-empty inner array must then hold at least four
			// values.
			if(isDoSNDM){
				if(czdja.getJSONArray(s).length()>2){
				   if(czdja.getJSONArray(s).getDouble(2)>0){
					   if(czdja.getJSONArray(s).getDouble(2)>hmax&&czdja.getJSONArray(s).getDouble(2)<=1.5*hmax){
						   r = getMax(r, 1);
					   }else if(czdja.getJSONArray(s).getDouble(2)>1.5*hmax){
							r=getMax(r, 2);
					   }
				   }else if(czdja.getJSONArray(s).getDouble(2)<0){
					  if(czdja.getJSONArray(s).getDouble(2)>=1.5*lmax&&czdja.getJSONArray(s).getDouble(2)<lmax){
						  r = getMax(r, 1);
					  }else if(czdja.getJSONArray(s).getDouble(2)<1.5*lmax){
						 r=getMax(r, 2);
					  }
				   }
				}
				if(czdja.getJSONArray(s).length()>3){
					if(czdja.getJSONArray(s).getDouble(3)>0){
					   if(czdja.getJSONArray(s).getDouble(3)>hmax&&czdja.getJSONArray(s).getDouble(3)<=1.5*hmax){
						  r = getMax(r, 1);
					   }else if(czdja.getJSONArray(s).getDouble(3)>1.5*hmax){
							r=getMax(r, 2);
					   }
					}else if(czdja.getJSONArray(s).getDouble(3)<0){
						if(czdja.getJSONArray(s).getDouble(3)>=1.5*lmax&&czdja.getJSONArray(s).getDouble(3)<lmax){
							 r = getMax(r, 1);
						}else if(czdja.getJSONArray(s).getDouble(3)<1.5*lmax){
							r=getMax(r, 2);
						}
					}
				}
			}else{
				if(czdja.getJSONArray(s).getDouble(2)>0){
					if(czdja.getJSONArray(s).getDouble(2)>hmax&&czdja.getJSONArray(s).getDouble(2)<=1.5*hmax){
						r = getMax(r, 1);
					}else if(czdja.getJSONArray(s).getDouble(2)>1.5*hmax){
						r=getMax(r, 2);
					}
				}else if(czdja.getJSONArray(s).getDouble(2)<0){
					if(czdja.getJSONArray(s).getDouble(2)>=1.5*lmax&&czdja.getJSONArray(s).getDouble(2)<lmax){
						r = getMax(r, 1);
					}else if(czdja.getJSONArray(s).getDouble(2)<1.5*lmax){
						r=getMax(r, 2);
					}
				}
				if(czdja.getJSONArray(s).getDouble(3)>0){
					 if(czdja.getJSONArray(s).getDouble(3)>hmax&&czdja.getJSONArray(s).getDouble(3)<=1.5*hmax){
						 r = getMax(r, 1);
					 }else if(czdja.getJSONArray(s).getDouble(3)>1.5*hmax){
						r=getMax(r, 2);
					 }
				}else if(czdja.getJSONArray(s).getDouble(3)<0){
					  if(czdja.getJSONArray(s).getDouble(3)>=1.5*lmax&&czdja.getJSONArray(s).getDouble(3)<lmax){
						   r = getMax(r, 1);
					  }else if(czdja.getJSONArray(s).getDouble(3)<1.5*lmax){
						 r=getMax(r, 2);
					  }
				}
			}
		}
		return r;
	}

	/**
	 * Maximum that tolerates null; the callers here pass int values that autobox, so neither
	 * argument is null in this class.
	 */
	public static int getMax(Integer i1, Integer i2) {
		if (i1 == null) {
			return i2;
		}
		if (i2 == null) {
			return i1;
		}
		return i1 > i2 ? i1 : i2;
	}
}
