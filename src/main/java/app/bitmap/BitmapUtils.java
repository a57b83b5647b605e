/*
 * Static helpers that convert Android Bitmaps to and from byte forms (JPEG bytes, packed ARGB
 * bytes, NV21 camera frames), crop, scale, rotate, gray and round them, and load or save them. The
 * methods share no state, and each one works only on the arguments passed in. Methods taking
 * bRecycled recycle the input only after the new bitmap has been built, so a caller passing true
 * must stop using its reference to the input. Caught failures are printed and become a null or
 * false return, or the unchanged source for the crop methods.
 */
package app.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

	public static byte[]  toJpegBytes(Bitmap b)
	{ //将Bitmap压缩成JPEG编码，换成byte数组

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		b.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		byte[] allPixels = null;
		// If flush throws, the result stays null. If only close throws, the bytes have already
		// been copied out.
		try {
			baos.flush();
			allPixels = baos.toByteArray();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return allPixels;

	}

	/**
	 * Packs each pixel into four bytes in A, R, G, B order, row by row, giving width*height*4
	 * bytes in total. For example, pixel 0xFF102030 becomes FF 10 20 30. Null input returns null.
	 */
	public static byte[] toArgbBytes(Bitmap bmp){
		byte[] allpixels=null;
		if(bmp==null){
			return null;
		}
		int bytesPerPixel=4;
		final int width = bmp.getWidth();
		final int height = bmp.getHeight();

		// Holds one scanline at a time. It starts at 5000 ints and is replaced only when the
		// bitmap is wider than that.
		int[] pixels = new int[5000];
		if(pixels.length<width){
			pixels=new int[width];
		}

		allpixels = new byte[height * width * bytesPerPixel];

		int offset = 0;
		for (int y = 0; y < height; y++) {
			//获取像素
			bmp.getPixels(pixels, 0, width, 0, y, width, 1);
			for (int x = 0; x < width; x++) {
				allpixels[offset] = (byte)((pixels[x]>>24)&0xFF);
				allpixels[offset+1] = (byte)((pixels[x]>>16)&0xFF);
				allpixels[offset+2] = (byte)((pixels[x]>>8)&0xFF);
				allpixels[offset+3] = (byte)((pixels[x]>>0)&0xFF);
				offset+=4;
			}
		}


		return allpixels;

	}

	/**
	 * Null input returns null, and BitmapFactory also returns null for data it cannot decode.
	 */
	public static Bitmap decodeBitmap(byte[] jpegBytes){
		Bitmap bmp=null;
		if(jpegBytes!=null){
			bmp=BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length);
		}
		return bmp;
	}

	/**
	 * The float coordinates are truncated to int. If createBitmap rejects the region, for instance
	 * one that reaches past the source edges, the exception is printed and the source object
	 * itself is returned. Callers therefore cannot tell from the result alone whether a new bitmap
	 * was made.
	 */
	public static Bitmap cropRegion(Bitmap source,float width,float height,float left,float top){
		if(source==null){
			return null;
		}
		int bmp_left=(int)left;
		int bmp_top=(int)top;
		int bmp_width=(int)width;
		int bmp_height=(int)height;
		try{
			{
				Bitmap bmp=Bitmap.createBitmap(source, bmp_left, bmp_top, bmp_width, bmp_height, null, false);
				if(bmp!=null)
					return bmp;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return source;
	}

	// 按固定比例裁剪
	public static Bitmap cropPreset(Bitmap source){
		if(source==null){
			return null;
		}

		// For a 1000x800 source the region is left 230, top 400, width 440 and height 240. It ends
		// at x 670 and y 640, inside the image.
		float bmp_left=(float)(source.getWidth()*0.23);
		float bmp_top=(float)(source.getHeight()*0.5);
		float bmp_width=(float)(source.getWidth()*0.44);
		float bmp_height=(float)(source.getHeight()*0.3);
		return cropRegion(source, bmp_width, bmp_height, bmp_left, bmp_top);
	}

	/**
	 * Cuts a centered region 37% of the width by 25% of the height. For a 1000x800 source that is
	 * 370x200 at left 315, top 300.
	 */
	public static Bitmap cropCenter(Context context, Bitmap source){
		if(source==null){
			return null;
		}

		// svgWidth and svgHight are read from the source itself. Each comparison below therefore
		// takes the else branch, and both scale factors come out as 1.
		int svgWidth=source.getWidth();
		int svgHight=source.getHeight();

		double scalW=1;
		if(source.getWidth()> svgWidth){
			scalW=(double)svgWidth*1.0/(double)(source.getWidth());
		}else{
			scalW=source.getWidth()*1.0/svgWidth;
		}

		double scalH=1;
		if(source.getHeight()> svgHight){
			scalH=(double)svgHight*1.0/(double)(source.getHeight());
		}else{
			scalH=source.getHeight()*1.0/svgHight;
		}

		float bmp_width=(float)(source.getWidth()*0.37*scalW);
		float bmp_height=(float)(source.getHeight()*0.25*scalH);

		float bmp_left=(source.getWidth()-bmp_width)/2;
		float bmp_top=(source.getHeight()-bmp_height)/2;


		int cropLeft=(int)bmp_left;
		int cropTop=(int)bmp_top;
		int cropWidth=(int)bmp_width;
		int cropHeight=(int)bmp_height;
		try{
			{
				Bitmap bmp=Bitmap.createBitmap(source, cropLeft, cropTop, cropWidth, cropHeight, null, false);
				if(bmp!=null)
					return bmp;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return source;
	}


	/**
	 * Weights R, G and B by 0.3, 0.59 and 0.11 and truncates the sum. For example, R 200, G 100, B
	 * 50 gives 60 + 59 + 5.5 = 124.5, stored as 124. Alpha is dropped, and the output is opaque
	 * RGB_565, which keeps fewer bits per channel than the computed 8-bit gray.
	 */
	public static Bitmap toGrayscale(Bitmap bmpOriginal){
		int width, height;
		height = bmpOriginal.getHeight();
		width = bmpOriginal.getWidth();

		Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		// Reads the whole image into one width*height array at once, instead of row by row as the
		// other readers here do.
		int []pixels = new int[width * height];
		bmpOriginal.getPixels(pixels, 0, width, 0, 0, width, height);
		// 获取每个像素点的RGB值，并进行存储
		for(int y = 0; y < height; y++){
			for(int x = 0; x < width; x++){
				int index = y * width + x;
				int pixelValue = pixels[index];
				{
					float R = (pixelValue & 0x00ff0000) >> 16;   //获取R的值
					float G = (pixelValue & 0x0000ff00) >> 8;    //获取G的值
					float B = (pixelValue & 0x000000ff);   //获取B的值
					int gray = (int)((R * 0.3) + (G * 0.59) + (B * 0.11));
					//新的RGB
					int newPixelValue = 0xff000000 | (gray << 16) | (gray << 8) | gray;
					pixels[index]=newPixelValue;
				}
			}
		}

		//到这里，pixels数组中存储的就是灰度化后的图像
		bmpGrayscale.setPixels(pixels, 0, width, 0, 0, width, height);

		return bmpGrayscale;
	}


	/**对图片应用矩阵变换
	 * @param source
	 * @param m
	 * @param bRecycled
	 */
	public static Bitmap applyMatrix(Bitmap source,Matrix m, boolean bRecycled){
		// A null matrix returns the source unchanged, and nothing is recycled.
		if(source==null){
			return null;
		}
		if ( m ==  null) {
			return source;
		}
		// With filter set to true, the output is smoothed when the matrix scales or rotates. The
		// source is recycled only after this copy exists.
		Bitmap bm = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);

		if(bRecycled)
		{
			if(source!=null && !source.isRecycled())
			{
				source.recycle();
			}
		}

		return bm;
	}

	/**旋转图片
	 * @param source
	 * @param rotateDegree
	 * @param bRecycled
	 */
	public static Bitmap rotate(Bitmap source,float rotateDegree, boolean bRecycled){
		if(source==null){
			return null;
		}
		// A zero angle returns the same bitmap without recycling it, even when bRecycled is true.
		if ( rotateDegree == 0 ) {
			return source;
		}

		Matrix m = new Matrix();
		m.postRotate(rotateDegree);

		// The output takes the size of the rotated bounding box. For example, a 90 degree turn
		// makes 400x300 into 300x400.
		Bitmap bm = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
		if(bRecycled)
		{
			if(source!=null && !source.isRecycled())
			{
				source.recycle();
			}
		}
		return bm;
	}

	// 图片缩放
	public static Bitmap scale(Bitmap source,float sx,float sy, boolean bRecycled)  {
		if(source==null){
			return null;
		}
		Matrix m = new Matrix();
		m.postScale(sx, sy);

		Bitmap bm = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);

		if(bRecycled)
		{
			if(source!=null && !source.isRecycled())
			{
				source.recycle();
			}
		}
		return bm;
	}

	/**
	 * Shrinks the image so its longer side equals desMax, keeping the aspect ratio. For example,
	 * 4000x3000 with desMax 1000 scales by 0.25 to 1000x750. Images already within desMax come
	 * back as the same object and are not recycled.
	 */
	public static Bitmap scaleToMax(Bitmap b,int desMax, boolean bRecycled) {

		if(b == null)
		{
			return null;
		}

		int maxlen = 0;

		if(b.getHeight() > b.getWidth())
		{
			maxlen = b.getHeight();
		}
		else
		{
			maxlen = b.getWidth();
		}

		if(maxlen > desMax)
		{
			float scale = (float)desMax/(float)maxlen;

			return scale(b, scale, scale, bRecycled);

		}

		return b;
	}

	public static Bitmap loadResource(Context con, int resId)
	{
		BitmapFactory.Options opt = new BitmapFactory.Options();

		// RGB_565 uses two bytes per pixel instead of four and has no alpha channel.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;

		opt.inPurgeable = true;

		opt.inInputShareable = true;

		InputStream is = con.getResources().openRawResource(resId);

		Bitmap bitmap;
		// The finally block closes the resource stream even if decoding throws.
		try {
			bitmap = BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return bitmap;
	}


    /**
     * Writes the bitmap as quality-100 JPEG to the given path, creating or overwriting the file.
     * Returns true once compress and flush finish without an exception. The stream is closed
     * whenever it was opened.
     */
    public static boolean saveJpeg(Bitmap bmp,String file){
        boolean res=false;
        if(bmp==null||file==null) return res;
        FileOutputStream fos = null;
        File f;
        try {
            if(bmp != null) {
                f = new File(file);
                fos = new FileOutputStream(f);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                res=true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
	}

	/**
	 * Cuts the largest centered square and masks it to a circle. For 300x200 the clip is 50, the
	 * source rectangle is (50,0)-(250,200), and the output is 200x200 with radius 100.
	 */
	public static Bitmap toCircle(Bitmap bitmap,boolean bRecycled){
		if(bitmap==null) return null;
		int left=0,top=0,right=0,bottom=0,dstWidth=0;
		int width=bitmap.getWidth();
		int height=bitmap.getHeight();
		float roundPx=0;
		if(width<=height){
			roundPx=width/2;
			top=0;
			bottom=width;
			left=0;
			right=width;
			height=width;
			dstWidth=width;
		}else{
			roundPx=height/2;
			int clip=(width-height)/2;
			left=clip;
			right=width-clip;
			top=0;
			bottom=height;
			width=height;
			dstWidth=height;
		}
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect src = new Rect((int)left, (int)top, (int)right, (int)bottom);
		final Rect dst = new Rect((int)0, (int)0, (int)dstWidth, (int)dstWidth);
		final RectF rectF = new RectF(dst);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// A rounded rectangle whose corner radius is half its side is a filled circle. Its color
		// matters only through its opaque alpha.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// SRC_IN keeps the drawn bitmap only where the circle already covers the canvas, so the
		// corners stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		if(bRecycled) {
			if(bitmap!=null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		return output;
	}

	/**
	 * Treats bytes as an NV21 frame of the given size, compresses it to JPEG at quality 100 and
	 * decodes that back into a Bitmap. Returns null if compression fails, if decoding yields null,
	 * or if any exception is thrown.
	 */
	public static Bitmap yuvToBitmap(byte[] bytes, int imageWidth, int imageHeight) {
		try {
			YuvImage image = new YuvImage(bytes, ImageFormat.NV21, imageWidth, imageHeight, null);
			ByteArrayOutputStream stream = new ByteArrayOutputStream(bytes.length);
			if (image.compressToJpeg(new Rect(0, 0, imageWidth, imageHeight), 100, stream)) {
				byte[] temp = stream.toByteArray();
				BitmapFactory.Options options = new BitmapFactory.Options();
				Bitmap bmp = BitmapFactory.decodeByteArray(temp, 0, temp.length,options);
				if(bmp!=null){
					Matrix matrix = new Matrix();
					Bitmap bm = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
					bmp=null;
					return bm;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
