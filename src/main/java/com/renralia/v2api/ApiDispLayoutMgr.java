/*
 * Works out, when the drawing surface is created, how large the game picture is and how it is
 * scaled and centred. Portrait, and any orientation that is neither portrait nor landscape, uses a
 * 405x720 base; landscape uses 720x405. That base grows in 9:16 or 16:9 steps to the largest size
 * that fits the display, and the result is divided by three sets of reference sizes to get plain,
 * character and font scale factors. Those factors, a scale Matrix, offsets and the draw area go
 * into the main view's gra object and ApiGameData, so surfaceCreated must run before other code
 * reads them.
 */
package com.renralia.v2api;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

public class ApiDispLayoutMgr {
	private static final int DISP_RATIO_X_PORT = 9;
	private static final int DISP_RATIO_Y_PORT = 16;
	private static final int DISP_RATIO_X_LAND = 16;
	private static final int DISP_RATIO_Y_LAND = 9;
	private static final int QHD_WIDTH = 540;
	private static final int QHD_HEIGHT = 960;
	private static final int QVGA_WIDTH = 320;
	private static final int QVGA_HEIGHT = 480;
	/**
	 * Base size of the game picture at scale 1; the X2/Y2 pair is the larger 540x960 frame, which
	 * is scaled by the font factor instead of the plain one.
	 */
	public static int baseDrawAreaX;
	public static int baseDrawAreaY;
	private static int dispRatioX;
	private static int dispRatioY;
	public static int baseDrawAreaX2;
	public static int baseDrawAreaY2;
	
	private static float dispFormatX;	// 演出領域の比率の基準サイズ(X)
	private static float dispFormatY;	// 演出領域の比率の基準サイズ(Y)
	private static float dispFormatXChara;	// キャラ画像拡大率用(X)
	private static float dispFormatYChara;	// キャラ画像拡大率用(Y)
	private static float dispFormatXFont;	// フォント拡大率用(X)
	private static float dispFormatYFont;	// フォント拡大率用(Y)
	
	public static void surfaceCreated(SurfaceHolder holder) {
		Configuration config = ApiPackageMgr.getMainView().activity.getResources().getConfiguration();
		
		if (isOrientationPortrait(config)) {
			baseDrawAreaX = 405;
			baseDrawAreaY = 720;
			baseDrawAreaX2 = 540;
			baseDrawAreaY2 = 960;
			dispRatioX = DISP_RATIO_X_PORT;
			dispRatioY = DISP_RATIO_Y_PORT;
			dispFormatX = 405.0f;
			dispFormatXChara = 450.0f;
			dispFormatXFont = 540.0f;
			dispFormatY = 720.0f;
			dispFormatYChara = 800.0f;
			dispFormatYFont = 960.0f;
		} else if (isOrientationLandScape(config)) {
			baseDrawAreaX = 720;
			baseDrawAreaY = 405;
			baseDrawAreaX2 = 960;
			baseDrawAreaY2 = 540;
			dispRatioX = DISP_RATIO_X_LAND;
			dispRatioY = DISP_RATIO_Y_LAND;
			dispFormatX = 720.0f;
			dispFormatXChara = 800.0f;
			dispFormatXFont = 960.0f;
			dispFormatY = 405.0f;
			dispFormatYChara = 450.0f;
			dispFormatYFont = 540.0f;
		} else {
			// Configurations reporting neither portrait nor landscape fall back to the portrait
			// values.
			baseDrawAreaX = 405;
			baseDrawAreaY = 720;
			baseDrawAreaX2 = 540;
			baseDrawAreaY2 = 960;
			dispRatioX = DISP_RATIO_X_PORT;
			dispRatioY = DISP_RATIO_Y_PORT;
			dispFormatX = 405.0f;
			dispFormatXChara = 450.0f;
			dispFormatXFont = 540.0f;
			dispFormatY = 720.0f;
			dispFormatYChara = 800.0f;
			dispFormatYFont = 960.0f;
		}
		
		// The raw display size is read once here, and the disp object is read again below for the
		// centring offsets and the qHD/QVGA checks after dispSizeX/Y may have been snapped.
		Display disp = ((WindowManager)ApiPackageMgr.getMainView().activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		ApiGameData.dispSizeX = disp.getWidth();
		ApiGameData.dispSizeY = disp.getHeight();
		
		// Snapping happens only when the display is at least the base size; a smaller display
		// keeps its raw size, so its scale factors come out below 1.
		if ((ApiGameData.dispSizeX >= baseDrawAreaX) && (ApiGameData.dispSizeY >= baseDrawAreaY)) {
		    int dispSubX = baseDrawAreaX;
		    int dispSubY = baseDrawAreaY;
		    // Both bases are whole multiples of their ratio (405 = 45x9, 720 = 45x16), so the size
		    // stays exactly 9:16 or 16:9. On a 1080x2160 portrait screen, X allows 75 steps and Y
		    // allows 90, so the loop stops at 75 steps and gives 1080x1920.
		    while (true) {
			 	if ((dispSubX + dispRatioX) > ApiGameData.dispSizeX) 
			 		break;
			 	if ((dispSubY + dispRatioY) > ApiGameData.dispSizeY)
			 		break;
			 
		 		dispSubX = dispSubX + dispRatioX;
			 	dispSubY = dispSubY + dispRatioY;
		    }
			 
		    ApiGameData.dispSizeX = dispSubX;
		    ApiGameData.dispSizeY = dispSubY;
	    }
					
		// 画像をスケール
		ApiPackageMgr.getMainView().gra.dSizeX = ApiGameData.dispSizeX / dispFormatX;
		ApiPackageMgr.getMainView().gra.dSizeY = ApiGameData.dispSizeY / dispFormatY;
		// Character and font factors use larger reference sizes, so for a 1080-wide portrait area
		// they are 2.4 and 2.0, against 2.666 for the plain factor.
		ApiPackageMgr.getMainView().gra.dSizeXChara = ApiGameData.dispSizeX / dispFormatXChara;
		ApiPackageMgr.getMainView().gra.dSizeYChara = ApiGameData.dispSizeY / dispFormatYChara;
		ApiPackageMgr.getMainView().gra.dSizeXFont = ApiGameData.dispSizeX / dispFormatXFont;
		ApiPackageMgr.getMainView().gra.dSizeYFont = ApiGameData.dispSizeY / dispFormatYFont;
		
		// スケール値をセット
		ApiPackageMgr.getMainView().matrix = new Matrix();
		// Only the plain factor goes into the matrix, so images drawn through it use the 405x720
		// (or 720x405) coordinate space.
		ApiPackageMgr.getMainView().matrix.postScale(ApiPackageMgr.getMainView().gra.dSizeX, ApiPackageMgr.getMainView().gra.dSizeY);
		
		// Multiplying the base by the plain factor reproduces dispSizeX/Y apart from float
		// truncation.
		ApiGameData.gameDrawAreaX = (int)((float)baseDrawAreaX * ApiPackageMgr.getMainView().gra.dSizeX);
		ApiGameData.gameDrawAreaY = (int)((float)baseDrawAreaY * ApiPackageMgr.getMainView().gra.dSizeY);
		
		// In both orientations the X2/Y2 base equals the font reference size, so this also comes
		// back to roughly dispSizeX/Y.
		ApiGameData.gameDrawAreaX2 = (int)((float)baseDrawAreaX2 * ApiPackageMgr.getMainView().gra.dSizeXFont);
		ApiGameData.gameDrawAreaY2 = (int)((float)baseDrawAreaY2 * ApiPackageMgr.getMainView().gra.dSizeYFont);
		
		// These offsets centre the game area within the raw display; for 1080x2160 the vertical
		// offset is (2160 - 1920) / 2 = 120.
		ApiPackageMgr.getMainView().gra.dispbscx = (disp.getWidth() - ApiGameData.gameDrawAreaX) / 2;
		ApiPackageMgr.getMainView().gra.dispbscy = (disp.getHeight() - ApiGameData.gameDrawAreaY) / 2;
		
		// The flags are only ever set to 1 here and are cleared by ApiGameData.destroy. qHD
		// matches only an exact raw 540x960 display, so a 960x540 landscape display sets neither
		// flag.
		if ((disp.getWidth() == ApiDispLayoutMgr.QHD_WIDTH) && (disp.getHeight() == ApiDispLayoutMgr.QHD_HEIGHT)) {
			ApiGameData.qHD = 1;
		} else if ((disp.getWidth() == ApiDispLayoutMgr.QVGA_WIDTH) && (disp.getHeight() == ApiDispLayoutMgr.QVGA_HEIGHT)) {
			ApiGameData.QVGA = 1;
		}
		
		// Centring here uses the main view's own width and height, not the display size used for
		// dispbscx/dispbscy.
		ApiPackageMgr.getMainView().gra.setDrawArea(
				(ApiPackageMgr.getMainView().width - ApiGameData.dispSizeX) / 2,
				(ApiPackageMgr.getMainView().height - ApiGameData.dispSizeY) / 2,
				ApiGameData.dispSizeX,
				ApiGameData.dispSizeY
		);
		
		// The initial font uses the plain factor, so a 1080x1920 area gives 27 x 2.666 = 72, while
		// ApiFont.getNormalTextSize, which uses the font factor, gives 54.
		ApiPackageMgr.getMainView().gra.setFont((int) (ApiFont.FONT_MEDIUM * ApiPackageMgr.getMainView().gra.dSizeX));
	}
	
	// 横
	public static boolean isOrientationLandScape(Configuration config) {
		// True only for ORIENTATION_LANDSCAPE; square and undefined orientations return false.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		}
		return false;
	}
	// 縦
	public static boolean isOrientationPortrait(Configuration config) {
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			return true;
		}
		return false;
	}

}
