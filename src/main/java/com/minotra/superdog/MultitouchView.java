/*
 * Draws five on-screen game buttons (left, right, up, fire, down) over the game and turns touches
 * on them into key press and release calls on javax.microedition.lcdui.Canvas. The constructor
 * cuts the button images out of one sprite sheet. onDraw places them against the screen edges and
 * stores the canvas size. onTouchEvent then hit-tests every pointer against the same rectangles
 * through inBounds. The leftPress, rightPress and downPress flags carry state between events, so a
 * direction held together with down sends a combined key code in place of the single one.
 */
package com.minotra.superdog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.minotra.superdogdeluxe.R;

class MultitouchView extends View {
	private Paint paint = new Paint();	
	private Bitmap buttons;	
	private Bitmap resized_buttons;	
	/**
	 * Screen widths compared with MyEngine.KScreenWidth in init to pick a smaller button sheet.
	 */
	private int LOW_RES = 320;
	private int MEDIUM_RES = 480;
	private int HIGH_RES = 550;
	
	private Bitmap left;
	private Bitmap right;
	private Bitmap fire;
	private Bitmap up;
	private Bitmap down;	
	
	/**
	 * Set and cleared by the touch cases so a later press or release knows which direction is
	 * held. That decides whether single codes (21, 22, 15) or combined codes (14, 16) are sent.
	 */
	boolean leftPress,rightPress,downPress,jump;
	
	
	int FIRST_POINTER,SECOND_POINTER;
	boolean isLeftPress = false,
				isRightPress = false,
					isDownPress = false,
						isUpPress = false,
							isFirePress = false,
								isPointerLeftPress = false,
									isPointerRightPress = false,
										isPointerDownPress = false,
											isPointerUpPress = false,
												isPointerFirePress = false;
	
	int NULL_POINTER = -1, UP=1,DOWN=2,LEFT=3,RIGHT=4,FIRE=5;
	
	private int width,height;

	public MultitouchView(Context context) {
		super(context);
		paint.setColor(Color.WHITE);
		
		// The sheet is a row of square tiles whose side equals the sheet height, in the order
		// left, right, up, fire, down.
		buttons = BitmapFactory.decodeResource(getResources(), R.drawable.sipky3);
		
		 Matrix matrix = new Matrix();
		// With a sheet 70 pixels high, left is cut at x 0, right at 70, up at 140 and fire at 210,
		// each 70 by 70. Down is cut at 280 as 68 by 68, two pixels smaller.
		left = Bitmap.createBitmap(buttons,0,0,buttons.getHeight(),buttons.getHeight(),matrix,true);
		right = Bitmap.createBitmap(buttons,buttons.getHeight(),0,buttons.getHeight(),buttons.getHeight(),matrix,true);
		up = Bitmap.createBitmap(buttons,buttons.getHeight()*2,0,buttons.getHeight(),buttons.getHeight(),matrix,true);
		fire = Bitmap.createBitmap(buttons,buttons.getHeight()*3,0,buttons.getHeight(),buttons.getHeight(),matrix,true);
		down = Bitmap.createBitmap(buttons,buttons.getHeight()*4,0,buttons.getHeight()-2,buttons.getHeight()-2,matrix,true);
	}

	/**
	 * Only sets the paint colour; the button bitmaps stay null on this path.
	 */
	public MultitouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
	}
	
	/**
	 * An exact width of 480 scales the sheet to 350 by 70, and exactly 320 scales it to 275 by 55.
	 * Any other width leaves resized_buttons as it was, and that value then replaces buttons.
	 */
	private void init() {
		
		final int s_width  = MyEngine.KScreenWidth;
		
		if (s_width < HIGH_RES) {
		
			if (s_width == MEDIUM_RES) {
			
				resized_buttons = getResizedBitmap(buttons, 70, 350);
				
			} else if (s_width == LOW_RES) {
				
				resized_buttons = getResizedBitmap(buttons, 55, 275);
				
			}
			
		}	
		
		buttons = resized_buttons;
		
	}	
	
	/**
	 * Scales each axis on its own, so the aspect ratio can change. For example, a 500 by 100 sheet
	 * resized to 350 by 70 gets scale factors 0.7 and 0.7. The bitmap is created without
	 * filtering.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
	
		int width = bm.getWidth();
		int height = bm.getHeight();
		
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		
		return Bitmap.createBitmap(bm, 0, 0, width, height,matrix, false);
	
	}	
	

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The touch hit tests read these stored sizes, so button rectangles only match the screen
		// after a draw has run.
		width = canvas.getWidth();
		height = canvas.getHeight();				
		
		canvas.drawBitmap(left, 1, height-left.getHeight(), paint);
		// Right starts one fifth of a button width past the end of left. With 70-pixel buttons it
		// is drawn at x 84.
		canvas.drawBitmap(right, right.getWidth()+(right.getWidth()/5), height-right.getHeight(), paint);
		canvas.drawBitmap(down, width-down.getWidth(), height-down.getHeight(), paint);
		// Fire and up are stacked above down at the right edge, with a gap between them. With
		// 60-pixel buttons, fire's top is height minus 130 and up's top is height minus 200.
		canvas.drawBitmap(fire, width-fire.getWidth(), height-fire.getHeight()*2-fire.getHeight() / 6, paint);
		canvas.drawBitmap(up, width-up.getWidth(), height-up.getHeight()*3-up.getHeight()*2/6, paint);
	
	}
	
	
	public boolean onTouchEvent(MotionEvent ev) {
		
		final int 
		action = ev.getAction(),
			pointersCount = ev.getPointerCount();
			
			// Every pointer in the event is tested, not only the one that changed. A finger still
			// resting on a button is therefore matched again by each new pointer event.
			for (int iPointerIndex = 0; iPointerIndex < pointersCount; iPointerIndex++) {	
				
				final int iPointerID = ev.getPointerId(iPointerIndex);
				
				// getAction is not masked, so the pointer cases below are told apart by the
				// pointer index built into the action value.
				switch (action) {
				
					// The first finger down sends the button's plain code. Here down sends 15,
					// while a second finger on down can send 20.
					case MotionEvent.ACTION_DOWN: {
						
						// *** press
						
						if (inBounds(ev, 1, height - left.getHeight(), left.getWidth(), left.getHeight(),iPointerIndex)) {
							
							javax.microedition.lcdui.Canvas.pressKey(21);
							leftPress = true;
							
							
						}
						
						if (inBounds(ev, (right.getWidth()+(right.getWidth()/5)), height - right.getHeight(), right.getWidth(), right.getHeight(), iPointerIndex)) {	
							
							javax.microedition.lcdui.Canvas.pressKey(22);
							rightPress = true;
							
							
						}
						
						if (inBounds(ev, width - up.getWidth(), height - up.getHeight()*3-up.getHeight() * 2 / 6, up.getWidth(), up.getHeight(), iPointerIndex )) {				
							javax.microedition.lcdui.Canvas.pressKey(19);
													
						}
						
						if ( inBounds(ev, width - fire.getWidth(),  height - fire.getHeight()*2-fire.getHeight() / 6, fire.getWidth(), fire.getHeight(), iPointerIndex)) {				
						javax.microedition.lcdui.Canvas.pressKey(23);
													
						}
						
						if ( inBounds(ev, width - down.getWidth(),  height - down.getHeight(), down.getWidth(), down.getHeight(), iPointerIndex)) {		
							javax.microedition.lcdui.Canvas.pressKey(15);
							downPress = true;
													
						}						
							
						break;
					}
															
				
				
					// The last finger up releases every code this view can press and clears all
					// flags, so no key stays held.
					case MotionEvent.ACTION_UP: {
	
					 
						javax.microedition.lcdui.Canvas.releaseKey(19);
						javax.microedition.lcdui.Canvas.releaseKey(20);															
						javax.microedition.lcdui.Canvas.releaseKey(15);
						javax.microedition.lcdui.Canvas.releaseKey(21);
						javax.microedition.lcdui.Canvas.releaseKey(22);
						javax.microedition.lcdui.Canvas.releaseKey(23);					
						javax.microedition.lcdui.Canvas.releaseKey(14);						
						javax.microedition.lcdui.Canvas.releaseKey(16);
						leftPress = false;
						rightPress = false;
						downPress = false;
						jump = false;
						
						break;
					}
				
					case MotionEvent.ACTION_POINTER_DOWN: 
					// While down is held, left and right swap 15 for the combined codes 14 and 16.
					// Up clears both direction flags and marks a jump.
					case MotionEvent.ACTION_POINTER_2_DOWN: {
						
						// *** press		
						
						SECOND_POINTER = iPointerID;							
						
						if (inBounds(ev, 1, height - left.getHeight(), left.getWidth(), left.getHeight(), iPointerIndex)) {													
							
							if (downPress) {
								javax.microedition.lcdui.Canvas.releaseKey(15);
								javax.microedition.lcdui.Canvas.pressKey(14);	
							} else {
								javax.microedition.lcdui.Canvas.pressKey(21);
							}
							leftPress = true;
						}
						
						if ( inBounds(ev,(right.getWidth()+(right.getWidth()/5)), height - right.getHeight(), right.getWidth(), right.getHeight(), iPointerIndex )) {								
							if (downPress) {
								javax.microedition.lcdui.Canvas.releaseKey(15);
								javax.microedition.lcdui.Canvas.pressKey(16);	
							} else {
								javax.microedition.lcdui.Canvas.pressKey(22);							
							}
							rightPress = true;
							
						}	
						
						if ( inBounds(ev, width - up.getWidth(), height - up.getHeight()*3-up.getHeight() * 2 / 6, up.getWidth(), up.getHeight(), iPointerIndex)) {								
							
							javax.microedition.lcdui.Canvas.pressKey(19);
							leftPress = false;
							rightPress = false;
							jump = true;							
							
						}	
						
						if ( inBounds(ev, width - fire.getWidth(),  height - fire.getHeight()*2-fire.getHeight() / 6, fire.getWidth(), fire.getHeight(),iPointerIndex)) {								
							
							javax.microedition.lcdui.Canvas.pressKey(23);
														
						}	
						
						if ( inBounds(ev, width - down.getWidth(),  height - down.getHeight(), down.getWidth(), down.getHeight(),iPointerIndex)) {							
							
							downPress = true;
							
							// In player states 9 and 10, down sends 15 whatever direction is held.
							// Otherwise a held direction has its code swapped for the combined
							// code, and down alone sends 20.
							if(GameEngine.plState == 9 || GameEngine.plState == 10) {
								javax.microedition.lcdui.Canvas.pressKey(15);
							} else if (leftPress) {
								javax.microedition.lcdui.Canvas.releaseKey(21);
								javax.microedition.lcdui.Canvas.pressKey(14);										
								
							} else if (rightPress) {							
								javax.microedition.lcdui.Canvas.releaseKey(22);
								javax.microedition.lcdui.Canvas.pressKey(16);								
					
							} else {														
								javax.microedition.lcdui.Canvas.pressKey(20);
							}
						}						
							
						break;
					}	
					
					
					// Matches only when the lifted pointer has index 0; a lift at index 1 arrives
					// as ACTION_POINTER_2_UP. Within it, only the pointer whose id is 0 undoes its
					// button.
					case MotionEvent.ACTION_POINTER_UP: {
						
				     	
				    	// *** release		
				 		
						if (ev.getPointerId(iPointerIndex) == 0) {
							
							
							if (inBounds(ev,1, height - left.getHeight(), left.getWidth(), left.getHeight(), iPointerIndex )) {	
								
								// Leaving left while down is held drops both combined codes and
								// restores plain down (15).
								if (downPress) {
									
									javax.microedition.lcdui.Canvas.releaseKey(14);
									javax.microedition.lcdui.Canvas.releaseKey(16);
									javax.microedition.lcdui.Canvas.pressKey(15);	
									
									
								} else {
									javax.microedition.lcdui.Canvas.releaseKey(21);
								}				
								leftPress = false;
								
							}										
							if (inBounds(ev,(right.getWidth()+(right.getWidth()/5)), height - right.getHeight(), right.getWidth(), right.getHeight(), iPointerIndex)) {								
							
								if (downPress) {
									
									javax.microedition.lcdui.Canvas.releaseKey(14);
									javax.microedition.lcdui.Canvas.releaseKey(16);
									javax.microedition.lcdui.Canvas.pressKey(15);	
									
								} else {
									
									javax.microedition.lcdui.Canvas.releaseKey(22);
								}		
								rightPress = false;
								
							}	
							
							
							if (inBounds(ev, width - up.getWidth(), height - up.getHeight()*3-up.getHeight() * 2 / 6, up.getWidth(), up.getHeight(), iPointerIndex )) {								
							
								javax.microedition.lcdui.Canvas.releaseKey(19);																	
							
							}							
							if ( inBounds(ev, width - fire.getWidth(),  height - fire.getHeight()*2-fire.getHeight() / 6, fire.getWidth(), fire.getHeight(),iPointerIndex)) {								
							
								javax.microedition.lcdui.Canvas.releaseKey(23);
														
							}		
							
							if (inBounds(ev, width - down.getWidth(),  height - down.getHeight(), down.getWidth(), down.getHeight(),iPointerIndex)) {								
							
								// Leaving down while a direction is held turns the combined code
								// back into that direction's plain code. The direction flag is
								// cleared as well.
								if (leftPress) {
									javax.microedition.lcdui.Canvas.releaseKey(14);
									leftPress = false;
									javax.microedition.lcdui.Canvas.pressKey(21);	
									
								} else if (rightPress)  {
									javax.microedition.lcdui.Canvas.releaseKey(16);
									javax.microedition.lcdui.Canvas.pressKey(22);
									rightPress = false;
								} else {
									javax.microedition.lcdui.Canvas.releaseKey(15);
									
								}					
								downPress = false;
							}							
							
						} 		
						
						// Cleared on every index-0 pointer lift, whichever button the pointer was
						// on.
						jump = false;	
						
						break;
					}
				
					case  MotionEvent.ACTION_POINTER_2_UP: {
						// Mirrors the index-0 lift for the pointer whose id is 1, using the same
						// rectangles and code swaps.
						if (ev.getPointerId(iPointerIndex) == 1) {
							
							if (inBounds(ev, 1, height - left.getHeight(), left.getWidth(), left.getHeight(), iPointerIndex)) {								
							
								if (downPress) {
									javax.microedition.lcdui.Canvas.releaseKey(14);
									javax.microedition.lcdui.Canvas.releaseKey(16);
									javax.microedition.lcdui.Canvas.pressKey(15);	
									
									
								} else {
									javax.microedition.lcdui.Canvas.releaseKey(21);
								}		
								leftPress = false;
							} 
							
							if ( inBounds(ev,(right.getWidth()+(right.getWidth()/5)), height - right.getHeight(), right.getWidth(), right.getHeight(), iPointerIndex)) {								
							
								if (downPress) {
									javax.microedition.lcdui.Canvas.releaseKey(14);
									javax.microedition.lcdui.Canvas.pressKey(15);
									javax.microedition.lcdui.Canvas.releaseKey(16);
									
								} else {
									javax.microedition.lcdui.Canvas.releaseKey(22);
								}
								
								// When right and down were both held, 16 is released again and 15
								// pressed again, leaving plain down active.
								if (rightPress && downPress) {
									javax.microedition.lcdui.Canvas.releaseKey(16);
									rightPress = false;
									javax.microedition.lcdui.Canvas.pressKey(15);	
								}		
								rightPress = false;
								
								
							} 
							
							
							if (inBounds(ev, width - up.getWidth(), height - up.getHeight()*3-up.getHeight() * 2 / 6, up.getWidth(), up.getHeight(), iPointerIndex )) {								
								
								javax.microedition.lcdui.Canvas.releaseKey(19);																	
							
							} 							
							
							if ( inBounds(ev, width - fire.getWidth(),  height - fire.getHeight()*2-fire.getHeight() / 6, fire.getWidth(), fire.getHeight(),iPointerIndex)) {								
							
								javax.microedition.lcdui.Canvas.releaseKey(23);
														
							} 	
							
							if ( inBounds(ev, width - down.getWidth(),  height - down.getHeight(), down.getWidth(), down.getHeight(),iPointerIndex)) {	
								
								if (leftPress) {
									javax.microedition.lcdui.Canvas.releaseKey(14);
									leftPress = false;
									javax.microedition.lcdui.Canvas.pressKey(21);	
								} else if (rightPress) {
									javax.microedition.lcdui.Canvas.releaseKey(16);
									javax.microedition.lcdui.Canvas.pressKey(22);	
									rightPress = false;
								} else {
									javax.microedition.lcdui.Canvas.releaseKey(15);
									
								}					
								downPress = false;
								
							}								
							
						}
						break;
					}
				}
			}	
		
			// Every touch is consumed, including touches outside the buttons.
			return true;
		}	
		

	/**
	 * The bounds are strict on both sides, so edge pixels do not count. For a button at x 1 that
	 * is 60 wide, only x values above 1 and below 60 hit.
	 */
	private boolean inBounds(MotionEvent ev, int aX, int aY, int aW, int aH,int aPointerIndex) 
	{
		ev.getPointerId(aPointerIndex);
		
		if (ev.getX(aPointerIndex) > aX 
				&& ev.getX(aPointerIndex) < aX + aW - 1  &&	 
				ev.getY(aPointerIndex) > aY  && 
				ev.getY(aPointerIndex) < aY + aH - 1 ) {
			
			return true;
			
		}
		
		return false;
    }
}
