/*
 * Loads three Roboto font files from the app's assets on demand and caches each one in a static
 * field, so later requests get the same Typeface. getTypeFace picks the loader by enum value. A
 * loader that fails logs a warning and returns null, and its cache stays empty, so the next call
 * tries again.
 */
package me.talrerix.postnumber.util;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceUtil {

	private static final String TAG = "TypefaceUtil";

	public enum TypefaceType {
		robotoBold,
		robotoMedium,
		robotoRegular
	}

	private static Typeface robotoBold = null;
	private static Typeface robotoMedium = null;
	private static Typeface robotoRegular = null;

	/**
	 * Returns null when type is null, since the equals call throws and the error is logged. It
	 * also returns null when the chosen font could not be loaded.
	 */
	public static Typeface getTypeFace(Context context, TypefaceType type){
		Typeface returnTypeface = null;

		try{
			if(type.equals(TypefaceType.robotoBold)){
				returnTypeface = getRobotoBoldTypeface(context);
			}else if(type.equals(TypefaceType.robotoMedium)){
				returnTypeface = getRobotoMediumTypeface(context);
			}else if(type.equals(TypefaceType.robotoRegular)){
				returnTypeface = getRobotoRegularTypeface(context);
			}
		}catch (Exception e){
			DLog.e(TAG, "set type face setter error !!", e);
		}

		return returnTypeface;
	}



	private static Typeface getRobotoBoldTypeface(Context context){
		Typeface returnTypeface = null;

		try{

			// The context is used only for its assets on the first load; the cached Typeface is
			// kept for all later callers.
			if(robotoBold == null){
				robotoBold = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");
			}

			returnTypeface = robotoBold;
		}catch (Exception e){
			DLog.w(TAG, "roboto bold set error", e);
		}


		return returnTypeface;
	}

	private static Typeface getRobotoMediumTypeface(Context context){
		Typeface returnTypeface = null;

		try{

			if(robotoMedium == null){
				robotoMedium = Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf");
			}

			returnTypeface = robotoMedium;
		}catch (Exception e){
			DLog.w(TAG, "roboto medium set error", e);
		}

		return returnTypeface;
	}


	private static Typeface getRobotoRegularTypeface(Context context){
		Typeface returnTypeface = null;

		try{

			if(robotoRegular == null){
				robotoRegular = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
			}

			returnTypeface = robotoRegular;
		}catch (Exception e){
			DLog.w(TAG, "roboto thin italic set error", e);
		}

		return returnTypeface;
	}






}
