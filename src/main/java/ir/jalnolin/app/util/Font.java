/*
 * Supplies app typefaces, loading each font file from assets at most once and caching it in its
 * enum constant; getDefault returns the ADBOE_ARABIC face.
 */
package ir.jalnolin.app.util;

import android.content.Context;
import android.graphics.Typeface;

public class Font {
	
	private static Typeface mAdobeArabic, mKoodak;

	public enum FontType{
		/**
		 * Font file paths are relative to the assets folder, and the typeface argument only seeds
		 * each constant's cache.
		 */
		NONE(0, null, null), ADBOE_ARABIC(1 ,"fonts/adobe_arabic.ttf", mAdobeArabic), KOODAK(2, "fonts/bkookakorg.ttf" ,mKoodak);
		private int mId;
		private Typeface mTypeFace;
		private String mFileName;
		
		private FontType(int id, String fileName, Typeface typeface){
			mId = id;
			mFileName = fileName;
			mTypeFace = typeface;
		}
		
		// lazily loads the typeface from assets; NONE yields null
		Typeface getTypeFace(Context context){
			Typeface typeface = null;
			if(mId > 0){
				if(mTypeFace == null)
					mTypeFace = Typeface.createFromAsset(context.getAssets(), mFileName);
				typeface = mTypeFace;
			}
			return typeface;
		}
	}
	
	
	private static Typeface getFont(Context context, FontType fontType){
		return fontType.getTypeFace(context);
	}
	
	public static Typeface getDefault(Context context){
		return getFont(context, FontType.ADBOE_ARABIC);
	}
	
}
