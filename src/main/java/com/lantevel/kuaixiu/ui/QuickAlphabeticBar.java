/*
 * Vertical letter index drawn beside a ListView. onDraw paints each alphaIndexer entry in an
 * equal-height slot. onTouchEvent maps the touch y to a slot and scrolls the list to the first
 * matching row in letters. The list, both letter lists and mHight must all be set through the
 * setters before any touch arrives. The touched slot is stored in choose and drawn highlighted
 * until the finger lifts.
 */
package com.lantevel.kuaixiu.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * ListView 的右边A-Z快速查找view
 * 
 */
public class QuickAlphabeticBar extends ImageButton {

	private ListView mList; // 要快速排序的list
	/**
	 * Height used to turn a touch y into a slot; slots line up with onDraw only when this equals
	 * the view's real height.
	 */
	private float mHight;
	/**
	 * 索引字母
	 */
	private ArrayList<String> alphaIndexer;
	/**
	 * 显示在左边的字母
	 */
	private ArrayList<String> letters;
	Paint paint = new Paint();
	boolean showBkg = false;
	int choose = -1;

	public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuickAlphabeticBar(Context context) {
		super(context);
	}

	public void setListView(ListView _list) {
		mList = _list;
	}

	public void setAlphaIndexer(ArrayList<String> sectionList) {
		alphaIndexer = sectionList; // 右边索引栏的不重复的字母
	}

	public void setHight(float hight) {
		mHight = hight;

	}

	public void setLetters(ArrayList<String> letterList) {
		letters = letterList; // 左边listview的全部字母
	}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int i = event.getAction();
			float y = event.getY();
			// With mHight 520 and 26 letters each slot is 20 px, so y 45 gives c = 2; the int cast
			// truncates toward zero, so y -5 still gives 0.
			final int oldChoose = choose;

			// 索引内容的高度，根据字母个数平分整个高度
			final int c = (int) (y / (mHight / alphaIndexer.size()));
			// listview的滚动
			if (c > -1 && c < alphaIndexer.size()) {
				String key = alphaIndexer.get(c);
				if (alphaIndexer.indexOf(key) != -1) {
					//知道当前要展示的item的顶部距离，再加上listview头部的个数，以保证当前展示的是正确位置
					int pos = letters.indexOf(key);
					// pos is the first row carrying that letter; header views come before data
					// rows, so their count is added to land on that row.
					if (mList.getHeaderViewsCount() > 0) {
						mList.setSelectionFromTop(pos + mList.getHeaderViewsCount(), 0);// 移动到头视图的另外一位
					} else {
						mList.setSelectionFromTop(pos, 0);
					}
				}
			}
			switch (i) {
			case MotionEvent.ACTION_DOWN:
				showBkg = true;
				if (oldChoose != c && c > -1 && c < alphaIndexer.size()) {
					choose = c;
					invalidate();
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (oldChoose != c && c > -1 && c < alphaIndexer.size()) {
					choose = c;
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				showBkg = false;
				choose = -1;
				invalidate();
				break;
			}
			return super.onTouchEvent(event);
		}
	
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		if (alphaIndexer == null || alphaIndexer.size() == 0) return;
		int height = getHeight();
		int width = getWidth();
		// Integer division: a 530 px bar with 26 letters gives 20 px slots and leaves the last 10
		// px empty.
		int singleHeight = height / alphaIndexer.size();// 根据字母个数平分整个高度s

		for (int i = 0; i < alphaIndexer.size(); i++) {
			paint.setColor(Color.BLACK);
			paint.setTextSize(20);
			paint.setTypeface(Typeface.DEFAULT_BOLD); // 字体样式
			paint.setAntiAlias(true); // 抗锯齿
			if (i == choose) {
				paint.setColor(Color.parseColor("#00BFFF")); // 点击时候的样式
				paint.setFakeBoldText(true);
			}
			// 计算在右边栏的坐标
			float posX = width / 2 - paint.measureText(alphaIndexer.get(i)) / 2;
			// The baseline sits at the bottom of each slot, so slot 0 with 20 px slots draws at y
			// 20.
			float posY = singleHeight * i + singleHeight;
			canvas.drawText(alphaIndexer.get(i), posX, posY, paint);
			// Reset clears the highlight colour and fake bold so they don't carry into the next
			// letter, which is why every setting is applied again at the top of the loop.
			paint.reset();// 重置画笔
		}

	}
}
