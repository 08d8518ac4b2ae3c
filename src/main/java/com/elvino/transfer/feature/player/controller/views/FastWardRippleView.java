/*
 * Draws one anti-aliased filled circle at centerX, centerY with the given radius, in the resource
 * color white_10_p. Every constructor sets up the paint through initPaint. The fields are public
 * and set from outside, and nothing here calls invalidate, so a caller must request a redraw after
 * changing them.
 */
package com.elvino.transfer.feature.player.controller.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.exoplayer.ext.feature.R;

public
class FastWardRippleView extends View
{

	public Paint paint = new Paint();
	public float radius;
	public float centerX;
	public float centerY;

	public FastWardRippleView( Context context ) {
		super( context );
		initPaint();
	}

	public final void initPaint() {
		paint.setAntiAlias( true );
		paint.setColor( getResources().getColor( R.color.white_10_p ) );
	}

	@Override
	public void onDraw( Canvas canvas ) {
		super.onDraw( canvas );
		canvas.drawCircle( centerX, centerY, radius, paint );
	}

	public
	FastWardRippleView( Context context, AttributeSet attrs ) {
		super( context, attrs );
		initPaint();
	}

	public
	FastWardRippleView( Context context, AttributeSet attrs, int defStyleAttr ) {
		super( context, attrs, defStyleAttr );
		initPaint();
	}

}
