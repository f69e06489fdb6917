/*
 * Lets the user pan and pinch-zoom an image behind a fixed square crop frame, then writes the
 * framed part into a bitmap of the upload size. The source bitmap comes from the shared
 * ImageZoomHelper, and the crop result goes back to it, so the caller reads it there after
 * RESULT_OK. Touch handling works out new bounds for the image view, and moveImage clamps those
 * bounds against the frame. crop() maps the covered area back to source-bitmap pixels. The source
 * bitmap is recycled on both exit paths, crop and back.
 */
package com.telvovex.activites;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telvovex.common.BitmapFactoryHelper;
import android.util.Size;
import com.telvovex.common.ImageZoomHelper;
import com.telvovex.common.Utils;

public class ImageCropActivity extends ImageViewerActivity
{		
	@Override  
    public void onCreate(Bundle savedInstanceState){  
        super.onCreate(savedInstanceState);  
        // init is called explicitly after the parent's onCreate and replaces the parent's layout
        // with the crop layout.
        init();
    } 
	
	@Override
	protected void init()
	{
		setContentView(R.layout.image_crop_view);
		int[] screenSize = Utils.getScreenSize(this);
		screenWidth = screenSize[0];
		screenHeight = screenSize[1];
        sourceBitmap = ImageZoomHelper.getInstance().getResizeBmp();
		// A missing bitmap gives zero sizes, which skips the aspect-ratio step and leaves the zoom
		// buttons disabled with no listeners.
		scaledWidth = sourceBitmap == null ? 0 : sourceBitmap.getWidth();
        scaledHeight = sourceBitmap == null ? 0 : sourceBitmap.getHeight();
        if(scaledHeight != 0)
        {
        	bmpAspectRatio = scaledWidth / scaledHeight;
        }
        
        mZoomOutView = findViewById(R.id.imageprocess_smallBtn);
		mZoomInView = findViewById(R.id.imageprocess_magnifyBtn);
		
        if(sourceBitmap == null)
        {
        	mZoomOutView.setEnabled(false);
        	mZoomInView.setEnabled(false);			
        }
        else
        {
        	resizeBmp= new Size(sourceBitmap.getWidth(), sourceBitmap.getHeight());
            imageView = (ImageView)findViewById(R.id.myImageView);
            imageView.setImageBitmap(sourceBitmap);
            imageView.setOnTouchListener(this);
            mCropFrame = (ImageView) this.findViewById(R.id.crop_frame);
            // The frame is a square as wide as the screen less 5 pixels per side; on a 720-wide
            // screen it is 710 by 710.
            LinearLayout.LayoutParams mCropFrameLayoutParams = new LinearLayout.LayoutParams(screenWidth - 2 * 5, screenWidth - 2 * 5);
            mCropFrame.setLayoutParams(mCropFrameLayoutParams);
            mViewBack = findViewById(R.id.image_crop_back);
    		mZoomOutView = findViewById(R.id.imageprocess_smallBtn);
    		mZoomInView = findViewById(R.id.imageprocess_magnifyBtn);
    		mCropBtn = (Button)findViewById(R.id.imageprocess_cropBtn);
    		mZoomOutView.setOnClickListener(viewClickListener);
    		mZoomInView.setOnClickListener(viewClickListener);
    		mCropBtn.setOnClickListener(viewClickListener);
    		mViewBack.setOnClickListener(viewClickListener);
    		// An image that fails the size check is rejected with a toast and the activity
    		// finishes before any zooming.
    		if(isValidImage())
    		{
    			adjustImageSizeAdapterScreen(resizeBmp);
    		}
    		else
    		{
    			Toast.makeText(this, "invalid image", Toast.LENGTH_SHORT).show();
    			finish();
    		}
        }
	}
	
	/**
	 * Treats the crop frame as a square whose side is the shorter screen side. Because of that,
	 * each size expression below reduces to the bitmap's shorter side. That side is tested against
	 * maxScaledWidth for a landscape bitmap and against maxScaledHeight otherwise. A zero screen
	 * size always fails.
	 */
	public boolean isValidImage()
	{
		boolean isValid = true;
		double cropFrameWidth = Math.min(screenWidth , screenHeight);
		double cropFrameHeight = cropFrameWidth;
		if(cropFrameWidth == 0 || cropFrameHeight == 0)
		{
			return false;
		}
		if(sourceBitmap.getWidth() > sourceBitmap.getHeight())
		{
			if(((double)sourceBitmap.getHeight() / cropFrameHeight) * cropFrameWidth > maxScaledWidth)
			{
				isValid = false;
			}
		}
		else
		{
			if(((double)sourceBitmap.getWidth() / cropFrameWidth) * cropFrameHeight > maxScaledHeight)
			{
				isValid = false;
			}
		}
		return isValid;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if(sourceBitmap != null)
		{
			mZoomOutView.setVisibility(View.VISIBLE);
			mZoomInView.setVisibility(View.VISIBLE);
			// dx and dy are the finger's raw movement since the last recorded point. The candidate
			// bounds are the view's current edges shifted by that amount, and only a DRAG move
			// applies them, through moveImage.
			dx = (int)event.getRawX() - lastX;
			dy = (int)event.getRawY() - lastY;
			left = v.getLeft() + dx;
			top = v.getTop() + dy;
			right = v.getRight() + dx;
			bottom = v.getBottom() + dy;
	        switch (event.getAction() & MotionEvent.ACTION_MASK) 
	        {  
	            case MotionEvent.ACTION_DOWN:  
	                start.set(event.getX(), event.getY());  
	                mode = DRAG;  
	                lastX = (int)event.getRawX();
	        		lastY = (int)event.getRawY();
	                break;  
	            case MotionEvent.ACTION_POINTER_DOWN:  
	                oldDist = spacing(event);  
	                // Pinch zoom starts only when the two fingers are more than 10 pixels apart,
	                // which keeps the distance ratio from blowing up near zero.
	                if (oldDist > 10f) 
	                {  
	                    midPoint(mid, event);  
	                    mode = ZOOM;  
	                }  
	                break;  
	            case MotionEvent.ACTION_UP:  
	            case MotionEvent.ACTION_POINTER_UP:  
	                mode = NONE;  
	                break;  
	            case MotionEvent.ACTION_MOVE:
	                if (mode == DRAG) 
	                { 
	                	moveImage(v);
                		lastX = (int)event.getRawX();
                		lastY = (int)event.getRawY();
	                } 
	                else if (mode == ZOOM) 
	                { 
	                    float newDist = spacing(event);  
	                    if (newDist > 10f) 
	                    {  
	                        // The scale is relative to the previous move event, not the start of
	                        // the pinch: going from 200 to 220 pixels zooms by 1.1, and oldDist
	                        // becomes 220 for the next step.
	                        float scale = newDist / oldDist;
	                        oldDist = newDist;
	                        zoom(scale);
	                    }  
	                }  
	                break;  
	        }  
		}
        // Returning true consumes every event, which is needed to keep getting the MOVE and UP
        // events of the same gesture.
        return true;  
	}
	
	/**
	 * Clamps the candidate bounds so that, on each axis, an image no larger than the frame stays
	 * inside it and a larger image leaves no gap inside it. Example: frame edges 5 to 715, image
	 * 1000 wide, drag to left -400. Then right is 600, below 715, so right is pinned to 715 and
	 * left becomes -285.
	 */
	@Override
	protected void moveImage(View v)
	{
		int cropLeft = mCropFrame.getLeft();
        int cropRight = mCropFrame.getRight();
        int cropTop = mCropFrame.getTop();
        int cropBottom = mCropFrame.getBottom();
        int cropWidth = mCropFrame.getWidth();
        int cropHeight = mCropFrame.getHeight();

        // This branch means the image moved left past the frame's left edge and also pulled its
        // right edge inside the frame. Which edge gets pinned depends on whether the image is
        // wider than the frame.
        if(left < cropLeft )
        {
        	if(right < cropRight)
        	{
        		if(v.getWidth() - cropWidth <= 0)
            	{
            		left = cropLeft;
            		right = left + v.getWidth();
            	}
            	else
            	{
            		right = cropRight;
            		left = right - v.getWidth();
            	}
        	}	
        }
        else
        {
        	// The mirror case: the image was pushed right so its left edge is inside the frame and
        	// its right edge is past it.
        	if(right > cropRight)
        	{
            	if(v.getWidth() - cropWidth <= 0)
            	{
            		right = cropRight;
            		left = right - v.getWidth();
            	}
            	else
            	{
            		left = cropLeft;
            		right = left + v.getWidth();
            	}
        	}
        }

        // The vertical checks repeat the horizontal logic with top, bottom and heights.
        if(top < cropTop)
        {
        	if(bottom < cropBottom)
        	{
        		if(v.getHeight() - cropHeight <= 0)
            	{
            		top = cropTop;
            		bottom = top + v.getHeight();
            	}
            	else
            	{
            		bottom = cropBottom;
            		top = bottom - v.getHeight();
            	}
        	}
        }
        else
        {
        	if(bottom > cropBottom)
        	{
        		if(v.getHeight() - cropHeight <= 0)
            	{
            		bottom = cropBottom;
            		top = bottom - v.getHeight();
            	}
            	else
            	{
            		top = cropTop;
            		bottom = top + v.getHeight();
            	}
        	}
        }

        v.layout(left, top, right, bottom); 
	}
	
	/**
	 * Pre-zooms a small image so it can cover the square frame. For example, a 1000 by 360 image
	 * with a 720 frame is landscape and shorter than the frame, so it is zoomed by 720/360 = 2.0.
	 * Nothing happens when the frame side is not below the matching maximum scaled size.
	 */
	private void adjustImageSizeAdapterScreen(Size imageRect)
	{
		double cropFrameWidth = Math.min(screenWidth , screenHeight);
		double cropFrameHeight = cropFrameWidth;
		if(imageRect.getWidth() > imageRect.getHeight() && cropFrameHeight < maxScaledHeight)
		{
			if(imageRect.getHeight() < cropFrameHeight)
			{
				zoom(cropFrameHeight / imageRect.getHeight());
			}
		}
		else if(imageRect.getWidth() < cropFrameWidth && cropFrameWidth < maxScaledWidth)
		{
			zoom(cropFrameWidth / imageRect.getWidth());
			Log.d("Test", "imageRect.getWidth():"+imageRect.getWidth() + ", cropFrameWidth:"+cropFrameWidth);
		}
	}
	
	private View.OnClickListener viewClickListener = new View.OnClickListener() 
	{
		
		@Override
		public void onClick(View v) 
		{
			switch(v.getId())
			{
				case R.id.imageprocess_cropBtn:
				{
					// First the displayed size must be at least the frame size. Then each signed
					// offset must be zero or below, meaning the image reaches past or up to every
					// frame edge, before cropping is allowed.
					if(resizeBmp.getWidth() < mCropFrame.getWidth() || resizeBmp.getHeight() < mCropFrame.getHeight())
					{
						Toast.makeText(ImageCropActivity.this, "请调整图片大小", Toast.LENGTH_LONG).show();
					}
					else
					{
						int top = imageView.getTop() - mCropFrame.getTop();
						int bottom = mCropFrame.getBottom() - imageView.getBottom();
						int left = imageView.getLeft() - mCropFrame.getLeft();
						int right = mCropFrame.getRight() - imageView.getRight();
						if(top <= 0 && bottom <= 0 && left <= 0 && right <= 0)
						{
							// The cropped bitmap replaces the shared one in ImageZoomHelper before
							// the source is recycled, so the caller reads the crop result after
							// RESULT_OK.
							ImageZoomHelper.getInstance().setResizeBmp(crop());
							if(sourceBitmap != null)
							{
								BitmapFactoryHelper.getInstance().recycleBitmapFromBmpMap(sourceBitmap);
								sourceBitmap = null;
							}
							ImageCropActivity.this.setResult(RESULT_OK);
	            			finish();
						}
						else
						{
							Toast.makeText(ImageCropActivity.this, "请将图片填充截取区域", Toast.LENGTH_LONG).show();
						}				
					}
					break;
				}
				case R.id.imageprocess_smallBtn:
				{
					zoom(zoomOutScale);
					break;
				}
				case R.id.imageprocess_magnifyBtn:
				{
					zoom(zoomInScale);
					break;
				}
				case R.id.image_crop_back:
				{
					if(sourceBitmap != null)
					{
						BitmapFactoryHelper.getInstance().recycleBitmapFromBmpMap(sourceBitmap);
						sourceBitmap = null;
					}
					ImageCropActivity.this.finish();
				}
				default:
					break;
			}
		}
	};
	
	private Bitmap crop()
	{
        //create an empty picture as needed 
        Bitmap newBitmap = Bitmap.createBitmap(uploadImageWidth, uploadImageHeight, Bitmap.Config.ARGB_8888); 
          
        //new a canvas 
        Canvas cv = new Canvas(newBitmap);
        
        // Here bottom and right are measured from the image's top and left edge, so they give the
        // frame's far edge in image-view coordinates, not a gap as in the click handler.
        int top = imageView.getTop() - mCropFrame.getTop();
		int bottom = mCropFrame.getBottom() - imageView.getTop();
		int left = imageView.getLeft() - mCropFrame.getLeft();
		int right = mCropFrame.getRight() - imageView.getLeft();
		
		int dispSourceBottom;
		int dispSourceTop;
		int dispSourceLeft;
		int dispSourceRight;
		// The source rectangle is the part of the image view that lies under the frame, clipped to
		// the view's own size, in view pixels.
		dispSourceTop = (top >= 0?0:-top);
		dispSourceBottom = (bottom <= imageView.getHeight()?bottom:imageView.getHeight());
		dispSourceLeft = (left >= 0?0:-left);
		dispSourceRight = (right <= imageView.getWidth()?right:imageView.getWidth());
		
		int dispDestTop;
		int dispDestBottom;
		int dispDestLeft;
		int dispDestRight;
		// The destination rectangle is the same area in frame coordinates. It starts at the
		// image's offset when the image begins inside the frame, and ends at whichever far edge
		// comes first.
		dispDestTop = (top >= 0?top:0);
		dispDestBottom = Math.min(mCropFrame.getBottom(),imageView.getBottom())-mCropFrame.getTop();
		dispDestLeft = (left >= 0?left:0);
		dispDestRight = Math.min(mCropFrame.getRight(),imageView.getRight())-mCropFrame.getLeft();
		
		// imageScale maps view pixels to bitmap pixels, and canvasScale maps frame pixels to
		// upload pixels. Example: a 1420-wide view of a 2840-wide bitmap gives 0.5. With a left
		// offset of -100, the source starts at 100 / 0.5 = 200 bitmap pixels. A 710 frame and a
		// 355 upload width give 2, so the destination starts at 0.
		double imageScale = (double)imageView.getWidth()/sourceBitmap.getWidth();
		double canvasScale = (double)mCropFrame.getWidth()/uploadImageWidth;
		
		Rect originalImageSourceRect = new Rect((int)(dispSourceLeft / imageScale), (int)(dispSourceTop / imageScale), (int)(dispSourceRight / imageScale), (int)(dispSourceBottom / imageScale));
		Rect canvasRect = new Rect((int)(dispDestLeft / canvasScale), (int)(dispDestTop / canvasScale), (int)(dispDestRight / canvasScale), (int)(dispDestBottom / canvasScale));
		
		cv.drawBitmap(sourceBitmap, originalImageSourceRect, canvasRect, null); 
		
        cv.save();  
        cv.restore();
		return newBitmap;
	}
	
	/**
	 * Frame, crop button and back view belong only to this crop screen; the other view fields and
	 * the scale limits are inherited.
	 */
	private ImageView mCropFrame;
	private Button mCropBtn;
	private View mViewBack;
}
