package com.lantevel.kuaixiu.ui;

/**
 * 监听全局的接口
 * 
 */
public interface SizeCallBack {
	/**
	 * size call back.
	 * 
	 * @param left
	 *            view距离左边
	 * 
	 * @param top
	 *            view距离顶部
	 *            
	 * @param delHeight
	 *            当键盘弹出之后要取消其他控件显示的正常高度
	 *            
	 * @param array
	 *            当KeepHeight != 0是array存储上一次与之的delHeight
	 */
	void getViewSize(int left, int top, int delHeight, final int[] array);
	
	/**
	 * Called on a global layout pass, separately from getViewSize.
	 */
	void onGlobalLayout();
}
