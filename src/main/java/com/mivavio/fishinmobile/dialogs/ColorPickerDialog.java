/*
 * Shows a dialog with a color wheel: a custom view draws a sweep-gradient ring around a filled
 * center circle. When the finger moves outside the center, the center is recolored with the hue at
 * the finger's angle. The current choice lives in the static mCenterPaint, which the view and the
 * dialog's save button share, so save reports whatever the wheel last picked. Pressing and
 * releasing inside the center also reports that color, through a wrapper listener that then
 * dismisses; cancel only dismisses.
 */
package com.mivavio.fishinmobile.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivavio.fishinmobile.R;

public class ColorPickerDialog extends Dialog {
	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private OnColorChangedListener listener;
	private int color;
	public Button saveColor,cancelColor;
	public LinearLayout colorLayout;
	public TextView title;
	public ColorPickerDialog(Context context, OnColorChangedListener listener,
			int color) {
		super(context,R.style.CustomDialog);
		this.listener = listener;
		this.color = color;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The wrapper forwards to the caller's listener and then dismisses, so a center tap closes
		// the dialog the same way save does.
		OnColorChangedListener listener = new OnColorChangedListener() {
			public void colorChanged(int color) {
				ColorPickerDialog.this.listener.colorChanged(color);
				ColorPickerDialog.this.dismiss();
			}
		};
		View dialog_view = getLayoutInflater().inflate(R.layout.color_picker,
				null);

		colorLayout = (LinearLayout) dialog_view
				.findViewById(R.id.LNL_CONTENT_COLOR);
		saveColor = (Button) dialog_view.findViewById(R.id.BTN_SAVE_COLOR);
		cancelColor = (Button) dialog_view.findViewById(R.id.BTN_CANCEL_COLOR);
		title = (TextView) dialog_view.findViewById(R.id.TXV_TITLE_COLOR);
		title.setText("Pick a Color");
		saveColor.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Reads the shared static paint rather than the initial color, so it returns the
				// last hue picked on the wheel, or the initial color if the wheel was never
				// touched.
				ColorPickerDialog.this.listener
						.colorChanged(mCenterPaint.getColor());
				ColorPickerDialog.this.dismiss();
			}
		});
		cancelColor.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				ColorPickerDialog.this.dismiss();
			}
		});

		colorLayout.setGravity(Gravity.CENTER);
		colorLayout.setPadding(20, 20, 20, 20);
		// Passes the local wrapper listener, which shadows the field of the same name.
		colorLayout.addView(new ColorPickerDialog.ColorGradientView(getContext(),
				listener, color));

		setContentView(dialog_view);
	}



	/**
	 * Draws the wheel and turns touches into colors, writing each pick into the outer class's
	 * static paint.
	 */
	private static class ColorGradientView extends View {
		private OnColorChangedListener listener;
		private Paint paint;
		private final int[] colors;
		private boolean pressed;
		private boolean insideCenter;

		ColorGradientView(Context context, OnColorChangedListener listener,
				int color) {
			super(context);
			this.listener = listener;

			// Seven stops with red at both ends, so the gradient closes at angle zero and colorAt
			// sees stops spaced one sixth apart.
			this.colors = new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF,
					0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };
			// Centered at the origin because onDraw translates the canvas to the view's center
			// before drawing.
			Shader s = new SweepGradient(0, 0, this.colors, null);

			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setShader(s);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(32);

			// Assigns the static field shared with the outer dialog; each new view replaces it,
			// starting from the color passed in.
			mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mCenterPaint.setColor(color);
			mCenterPaint.setStrokeWidth(5);
		}

		/**
		 * Linear step from alpha toward beta, e.g. 255, 0 and 0.5 give 255 + round(-127.5) = 128.
		 */
		private int interpolate(int alpha, int beta, float unit) {
			return alpha + Math.round(unit * (beta - alpha));
		}

		/**
		 * Blends the two stops around unit, channel by channel; units at or past either end clamp
		 * to the first or last stop, which also keeps index_ceil in bounds.
		 */
		private int colorAt(int[] mColors, float unit) {
			if (unit <= 0) {
				return mColors[0];
			}
			if (unit >= 1) {
				return mColors[mColors.length - 1];
			}

			// E.g. unit 0.25 becomes 1.5: stops 1 (magenta) and 2 (blue) with fraction 0.5, giving
			// 0xFF8000FF.
			unit = unit * (mColors.length - 1);

			int index_floor = (int) unit;
			int index_ceil = index_floor + 1;
			float _unit = unit - index_floor;

			int alpha = interpolate(Color.alpha(mColors[index_floor]),
					Color.alpha(mColors[index_ceil]), _unit);
			int red = interpolate(Color.red(mColors[index_floor]),
					Color.red(mColors[index_ceil]), _unit);
			int green = interpolate(Color.green(mColors[index_floor]),
					Color.green(mColors[index_ceil]), _unit);
			int blue = interpolate(Color.blue(mColors[index_floor]),
					Color.blue(mColors[index_ceil]), _unit);

			return Color.argb(alpha, red, green, blue);
		}

		@SuppressLint("DrawAllocation")
		@Override
		protected void onDraw(Canvas canvas) {
			// Radius 100 minus half the 32-pixel stroke is 84, so the ring's outer edge reaches
			// the 200-pixel bounds.
			float size = 100.0f - (0.5f * paint.getStrokeWidth());
			canvas.translate(100, 100);
			canvas.drawOval(new RectF(-size, -size, size, size), paint);
			// Radius 32 matches the hit test in onTouchEvent.
			canvas.drawCircle(0, 0, 32, mCenterPaint);

			// While the center is held, a halo of radius 37 (32 plus stroke width 5) is drawn,
			// opaque while the finger stays inside and half-transparent once it drifts out.
			if (pressed) {
				// setAlpha changes the color, so it is saved and restored afterward, and the style
				// returns to FILL so the next center circle draws filled.
				int color = mCenterPaint.getColor();
				mCenterPaint.setStyle(Style.STROKE);
				if (insideCenter) {
					mCenterPaint.setAlpha(0xFF);
				} else {
					mCenterPaint.setAlpha(0x80);
				}
				canvas.drawCircle(0, 0,
						32 + mCenterPaint.getStrokeWidth(), mCenterPaint);
				mCenterPaint.setStyle(Style.FILL);
				mCenterPaint.setColor(color);
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Fixed 200 by 200 pixels whatever the specs say; every 100 offset in drawing and
			// touch handling assumes this size.
			setMeasuredDimension(200, 200);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Moves the origin to the wheel center to match the translated drawing.
			float x = event.getX() - 100;
			float y = event.getY() - 100;
			boolean inside = (Math.sqrt(x * x + y * y) <= 32);

			switch (event.getAction()) {
			// A down inside the center arms the press and stops here; a down outside falls through
			// into the move case, so the first touch already picks a color, even in a corner
			// outside the ring.
			case MotionEvent.ACTION_DOWN:
				pressed = inside;
				if (pressed) {
					insideCenter = true;
					invalidate();
					break;
				}
			case MotionEvent.ACTION_MOVE:
				if (pressed) {
					// During a press, only crossing the center's edge changes state; moves that
					// stay on one side break without redrawing.
					if (insideCenter != inside) {
						insideCenter = inside;
					} else {
						break;
					}
				} else {
					// atan2 gives -PI to PI with y growing downward; dividing by 2 PI and wrapping
					// negatives gives [0, 1), e.g. straight up is -0.25, becomes 0.75, and colorAt
					// returns 0xFF80FF00.
					float angle = (float) Math.atan2(y, x);
					// need to turn angle [-PI ; PI] into unit [0, 1]
					float unit = angle / 6.283185f;
					if (unit < 0) {
						unit += 1;
					}
					mCenterPaint.setColor(colorAt(this.colors, unit));
				}
				invalidate();
				break;
			// Reports the color only if the press started in the center and ends there; either way
			// the halo is cleared.
			case MotionEvent.ACTION_UP:
				if (pressed) {
					if (inside) {
						listener.colorChanged(mCenterPaint.getColor());
					}
					pressed = false;
					invalidate();
				}
				break;
			}

			// Consuming every event keeps the move and up events of the gesture coming to this
			// view.
			return true;
		}
	}

	/**
	 * Static and public, so every picker instance shares one paint that holds the current choice.
	 */
	public static Paint mCenterPaint;
}
