/*
 * Draws text, bitmaps and filled rectangles onto a SurfaceHolder's canvas, using one shared Paint
 * for text. A frame starts with lock(), which takes the canvas and clips it to the area given by
 * setDrawArea, and ends with unlock(), which posts it. Most drawing calls between them shift their
 * coordinates by that area's top-left corner. Font size and stroke style stay in the shared Paint,
 * so they carry over to later text calls. setColor stores a color that drawString, fillRect,
 * fillRop and clrea apply, and the public dSize factors set the scale of images.
 */
package com.renralia.v2api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;

/**
*・グラフィックスに関するクラス
 */
public class ApiGraphics {
	
	// 描画属性色
	public static final int BLACK = 0; // 黒
	public static final int RED = 1; // 赤
	public static final int WHITE = 2; // 白
	public static final int GREEN = 3; // 緑
	public static final int BLUE = 4; // 青
	public static final int CLEAR = 5; // 透明
	/**
	 * ARGB values indexed by the color constants above; the top byte is alpha, so CLEAR is fully
	 * transparent.
	 */
	private static final int[] cl = {0xff000000, 0xffff0000, 0xffffffff, 0xff00ff00, 0xff0000ff, 0x00000000};

	
	private Paint paint; // 描画属性
	private Rect rect;	// 描画範囲
	private int color;
	private SurfaceHolder holder;
	private Canvas canvas;
	/**
	 * Also sets how many full-width characters drawText fits on a line.
	 */
	private int fsize;	//フォントサイズ

	/**
	 * Offsets used only by fillRop, in place of the draw area's corner.
	 */
	public int dispbscx; // 横座標仮オフセット
	public int dispbscy; // 縦座標仮オフセット
	
	/**
	 * Scale factors that all default to 0, so a scaled draw has zero size until the caller sets
	 * them.
	 */
	public float dSizeX;
	public float dSizeXFont;
	public float dSizeXChara;
	public float dSizeY;
	public float dSizeYFont;
	public float dSizeYChara;
	

	
	/**
	 * コンストラクタ
	 * 
	 * @param holder SurfaceHolder
	 */
	public ApiGraphics(Context context, SurfaceHolder holder) {
		// Text starts at size 27, anti-aliased and in opaque black.
		this.holder = holder;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTypeface(ApiFont.setFontType(context));
		rect = new Rect(0, 0, 0, 0);
		fsize = 27;
		paint.setTextSize(fsize);
		color = 0xff000000;
	}

	/**
	 * 指定された座標に文字列を描画する
	 *
	 * @param str 文字列
	 * @param x 横座標
	 * @param y 縦座標
	 */
	public void drawString(String str, int x, int y) {
		// Applies the stored color at every call, which replaces any color set through setStroke
		// or setFillAndStroke.
		paint.setColor(color);
		canvas.drawText(str, rect.left + x, rect.top + y, paint);
	}
 
	 /**
	  * @brief      ApiGraphics
	  * @remarks
	  * @param     text
	  * @param     width
	  * @param     count
	  * @param     space
	  * @param     isCenter
	  * @return    y
	  */
	public int drawText(String text, int x, int y, int width, int count, int space, boolean isCenter, boolean isVive, int extCount) {
		// Wraps text into lines of about width/fsize full-width characters, where two half-width
		// characters take the room of one. It draws each line and returns the y just below the
		// last one.
		int drawX = 0;
		int idx = 0;
		int eidx = 0;
		// Example: width 540 and font size 27 give 20 full-width characters per line.
		float fmax_len = (float)width / (float)fsize;
		int imax_len = Math.round(fmax_len);
		int han_max_count = getHankakuCount(text);
		int han_count = 0;
		int han_diff = han_max_count - han_count;
		
		text.trim();
		while(count > 0) {
			int cal_han_count = 0;	//繰り返しの計算用
			drawX = x;
			// Only wraps while the characters left, less half the unspent half-width count, exceed
			// one line.
			if(count - han_diff/2 > imax_len) {
				eidx = imax_len;
				int s_idx = idx;
				int loopCount = eidx;
				int han_add = 0; //改行なしのはんかく
				// Scans the line's characters and then extends it by half the half-width
				// characters found, repeating until 2*imax_len half-width units are counted.
				// Example: with a limit of 20, if 4 of the first 20 are half-width that makes 36
				// units, so 2 more full-width characters are added to reach 40, and the line holds
				// 22.
				while(true) {
					int tempHanCount = 0; //繰り返しを抜けた時に代入
					for (int i = s_idx; i < s_idx + loopCount; i++) {
						boolean ishankaku = isHankaku(text.charAt(i));
						if (ishankaku) {
							tempHanCount++;
						} else {
							cal_han_count += 2;
						}
					}
					s_idx += loopCount;
					// Turns a lone half-width character into a count of 2, so the next scan still
					// extends by one character.
					if (tempHanCount == 1) //繰り返しに1渡すバグ防止
						tempHanCount++;
					loopCount = tempHanCount / 2;
					han_add += tempHanCount;
					cal_han_count += tempHanCount;
					if(cal_han_count >= imax_len*2 || tempHanCount <= 0) {
						han_count = han_add/2;
						eidx += han_count;
						han_diff -= han_add;
						break;
					}
				}
				count -= eidx;
			} else {
				eidx = count;
				count = 0;
			}
			// Shifts the line right by one pixel while extCount is at 0–3, 8–11 and so on, and
			// leaves it in place at 4–7.
			if(isVive && (extCount>>2)%2 == 0) { drawX++; }
			String draw_s = text.substring(idx, idx+eidx);
			// Centering offsets x by half the space the string leaves unused in width.
			if(draw_s.indexOf("\n") == -1) {
				if(isCenter) {
					drawString(draw_s, (width - fontstringWidth(draw_s)) / 2 + drawX, y);
				} else {
					drawString(draw_s, drawX, y);
				}
			} else {
				// Only the first newline in a segment is split out; the part after it goes one
				// line lower.
				int new_line = draw_s.indexOf("\n");
				String d1 = draw_s.substring(0, new_line);
				String d2 = draw_s.substring(new_line+1, draw_s.length());
				if(isCenter) {
					drawString(d1, (width - fontstringWidth(d1)) / 2 + drawX, y);
					y += fontHeight() + space;
					drawString(d2, (width - fontstringWidth(d2)) / 2 + drawX, y);
				} else {
					drawString(d1, drawX, y);
					y += fontHeight() + space;
					drawString(d2, drawX, y);
				}
			}
			idx += eidx;
			y += fontHeight() + space;
		}

		return y;
	}
	
	//半角カウント
	private boolean isHankaku(char c) {
		boolean ishankaku = false;

		  // Counts ASCII, the yen and overline signs and half-width katakana as half-width.
		  if ((c <= '\u007e') // 英数字
		   || (c == '\u00a5') // \記号
		   || (c == '\u203e') // ~記号
		   || (c >= '\uff61' && c <= '\uff9f') // 半角カナ
		   ) {
			  	ishankaku = true;
		  } else {
			  ishankaku = false;
		  }
		  // Uppercase A–Z are counted as full-width.
		  if(String.valueOf(c).matches("[A-Z]+")) {
			  ishankaku = false;
		  }
		  
		  return ishankaku;
	}
	public int getHankakuCount(String str) {
		int max = str.length();
		int hankaku_count = 0;
		for (int i = 0; i < max; i++) {
			char c = str.charAt(i);
			boolean ishankaku = isHankaku(c);
			if (ishankaku) {
				hankaku_count++;
			}
		}
		return hankaku_count;
	}
	  
	
	/**
	 * 描画色を設定する
	 * 
	 * @param c 色
	 */
	public void setColor(int c) {
		color = c;
	}
	
	/**
	 * @param img
	 * @param destX
	 * @param destY
	 * @param srcX
	 * @param srcY
	 * @param srcWidth
	 * @param srcHeight
	 * @param alpha
	 */
	public void drawRop(Bitmap img, int destX, int destY, int srcX, int srcY,
			int srcWidth, int srcHeight, byte alpha) {
		Paint p = new Paint();
		int c = 0xffffffff;
		c = c & 0x00ffffff;
		// Masks the byte so a negative value such as (byte)0x80 gives alpha 128 over white.
		c = c | ((alpha & 0xff) << 24);
		p.setColor(c);
		
		// srcWidth and srcHeight act as the right and bottom edges, so srcX 10 and srcWidth 50
		// with dSizeXFont 1.5 give a width of 60.
		int imgx = (int)((srcWidth - srcX) * dSizeXFont);
		int imgy = (int)((srcHeight - srcY) * dSizeYFont);
		
		int topx = rect.left + destX;
		int topy = rect.top + destY;
		
		Rect imgrect = new Rect(srcX, srcY, srcWidth, srcHeight);
		Rect dest = new Rect(topx, topy, topx + imgx, topy + imgy);
		
		canvas.drawBitmap(img, imgrect, dest, p);
	}
	
	/**
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param alpha
	 */
	public void fillRop(int aX, int aY, int aW, int aH, int aA) {
		int c = color;
		c = c & 0x00ffffff;
		c = c | ((aA & 0xff) << 24);
		Paint p = new Paint();
		p.setColor(c);

		// Uses dispbscx and dispbscy rather than the draw area, and scales only the size by dSizeX
		// and dSizeY.
		int left = aX + dispbscx; // 左上
		int top = aY + dispbscy; // 左上

		canvas.drawRect(left, top, left + aW * dSizeX, top + aH * dSizeY, p);
	}
	
	/**
	 * 指定された座標に画像を描画する 
	 * 
	 * @param img 画像ハンドル
	 * @param x 描画座標の横座標
	 * @param y 描画座標の縦座標
	 */
	public void drawImage(Bitmap img, int x, int y) {
		// Scales the whole bitmap by dSizeX and dSizeY; drawImageChara uses the Chara factors
		// instead.
		int imgx = (int)(img.getWidth() * dSizeX);
		int imgy = (int)(img.getHeight() * dSizeY);
		
		int topx = rect.left + x;
		int topy = rect.top + y;
		
		Rect imgrect = new Rect(0, 0, img.getWidth(), img.getHeight());
		Rect dest = new Rect(topx, topy, topx + imgx, topy + imgy);
		
		canvas.drawBitmap(img, imgrect, dest, null);
	}
	
	/**
	 * キャラクター、背景画像だけ別サイズ
	 * @param img
	 * @param x
	 * @param y
	 */
	public void drawImageChara(Bitmap img, int x, int y) {
		int imgx = (int)(img.getWidth() * dSizeXChara);
		int imgy = (int)(img.getHeight() * dSizeYChara);
		
		int topx = rect.left + x;
		int topy = rect.top + y;
		
		Rect imgrect = new Rect(0, 0, img.getWidth(), img.getHeight());
		Rect dest = new Rect(topx, topy, topx + imgx, topy + imgy);
		
		canvas.drawBitmap(img, imgrect, dest, null);
	}
	

/**
 * 画像を指定した幅と高さで描画する
 * @param img
 * @param x
 * @param y
 * @param width
 * @param height
 */
	public void drawImage(Bitmap img, int x, int y, int width, int height) {
		// Stretches the whole bitmap to exactly width by height, with no dSize scaling.
		int topx = rect.left + x;
		int topy = rect.top + y;
		
		Rect imgrect = new Rect(0, 0, img.getWidth(), img.getHeight());
		Rect dest = new Rect(topx, topy, topx + width, topy + height);
		
		canvas.drawBitmap(img, imgrect, dest, null);
	}
	
	public void drawImage(Bitmap img, int x, int y, float scal) {
		int imgx = (int)(img.getWidth() * scal);
		int imgy = (int)(img.getHeight() * scal);
		
		int topx = rect.left + x;
		int topy = rect.top + y;
		
		Rect imgrect = new Rect(0, 0, img.getWidth(), img.getHeight());
		Rect dest = new Rect(topx, topy, topx + imgx, topy + imgy);
		
		canvas.drawBitmap(img, imgrect, dest, null);
	}
	  
	/**
	  * @brief      ApiGraphics
	  * @remarks
	  * @param     x
	  * @param     y
	  * @param     w
	  * @param     h
	  * @return    なし
	  */
	public void fillRect(int x, int y, int w, int h) {
		Paint p = new Paint();
		p.setStyle(Paint.Style.FILL);
		p.setColor(color);
		canvas.drawRect(rect.left + x, rect.top + y, rect.left + x + w, rect.top + y
				+ h, p);
	}
	
	
	/**
	  * @brief      ApiGraphics
	  * @remarks
	  * @param     なし
	  * @return    なし
	  */
	public void clrea() {
		// Fills the whole clipped canvas with the stored color; it does nothing before a lock.
		if (canvas != null) {
			canvas.drawColor(color);
		}
	}
	
	
	/**
	 * 描画用Canvasをロックする 
	 * ロックに成功すると以降の描画処理が反映される
	 * 
	 * @return true:失敗/false:成功
	 */
	public boolean lock() {
		// true means failure. If lockCanvas yields null, clipRect throws, the exception is caught
		// and true is returned.
		boolean ret = true;
		try {
			this.canvas = holder.lockCanvas();
			this.canvas.clipRect(rect);
			ret = false;
		} catch (Exception e) {
			
		}
		return ret;
	}
	
	/**
	 * 描画用Canvasをアンロックする 
	 */
	public void unlock() {
		// Must follow a successful lock so that a canvas locked from this holder is posted.
		holder.unlockCanvasAndPost(this.canvas);
	}
	
	
	/**
	 * 描画範囲を設定する 
	 * 
	 * @param x 横座標
	 * @param y 縦座標
	 * @param w 横幅
	 * @param h 縦幅
	 */
	public void setDrawArea(int x, int y, int w, int h) {
		// Takes effect for clipping at the next lock.
		rect = new Rect(x, y, x + w, y + h);
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException outside 0–5.
	 */
	public static int getColorOfName(int no) {
		return cl[no];
	}

	/**
	 * Nulls the holder, paint and draw area, so later draw calls fail on null fields.
	 */
	public void kill(){
		canvas = null;
		holder = null;
		rect = null;
		paint = null;
		dispbscx = 0;
		dispbscy = 0;
		dSizeX = 0;
		dSizeXChara = 0;
		dSizeXFont = 0;
		dSizeY = 0;
		dSizeYChara = 0;
		dSizeYFont = 0;
	}
	
	public int fontHeight(){
		// ascent is negative in Paint, so both values are made positive before adding.
		return fontAscent() + fontDescent();
	}
	
	public int fontWidth(){
		String str = "あ";
		// Measures one full-width character.
		return (int)(paint.measureText(str));
	}
	
	public int fontstringWidth(String str){
		return (int)(paint.measureText(str));
	}
	
	public int fontAscent(){
		return fabs((int)paint.ascent());
	}
	
	private int fontDescent(){
		return fabs((int)paint.descent());
	}
	
	private int fabs(int value){
		
		if(value < 0) return -value;
		
		return value;
	}
		
	public void setFont(int size){
		fsize = size;
		paint.setTextSize(size);
	}
	
	public void setShadowLayer(String str){
		// Only the exact string "null" clears the shadow, by setting its radius to 0; any other
		// value leaves it unchanged.
		if(str.equals("null")){
			paint.setShadowLayer(0, 0, 0, 0xff000000);
		}
	}
	
	// フォントを縁取りする
	public void setStroke(float stroketWidth, int fontColor) {
		// 枠の大きさ
		paint.setStrokeWidth(stroketWidth);
		// 枠の色
		paint.setColor(fontColor);
		// 文字の位置合わせ
		paint.setTextAlign(Paint.Align.LEFT);
		// スタイルを縁取りにする
		paint.setStyle(Paint.Style.STROKE);
	}

	//縁取りに塗りつぶす
	public void setFillAndStroke(float strokeWidth, int fontColor) {
		// 枠の大きさ
		paint.setStrokeWidth(strokeWidth);
		// 枠の色
		paint.setColor(fontColor);
		// 文字の位置合わせ
		paint.setTextAlign(Paint.Align.LEFT);
		// スタイルを塗りつぶしと縁取りにする
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
	}
}
