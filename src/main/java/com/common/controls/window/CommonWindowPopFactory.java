/*
 * Maps an integer type code to an ICommonWindowPop implementation.
 */
package com.common.controls.window;

import android.content.Context;

public class CommonWindowPopFactory {

	/**
	 * 2 返回 WindowPopType2，其余类型均返回 WindowPopType1
	 */
	public static ICommonWindowPop createWindowPopByType(Context context, int type){
		ICommonWindowPop commonWindowPop;
		switch (type){
		case 1:
			commonWindowPop = new WindowPopType1(context);
			break;
		case 2:
			commonWindowPop = new WindowPopType2(context);
			break;
		// Unknown codes such as 0 or 3 fall back to WindowPopType1, the same as type 1.
		default:
			commonWindowPop = new WindowPopType1(context);
			break;
		}
		return commonWindowPop;
	}
}
