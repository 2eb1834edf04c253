/*
 * Abstract base fragment that keeps a single, lazily built progress dialog, in the same way as the
 * activity base. When no context is passed, it builds the dialog with the host activity from
 * getActivity(). All the show overloads share mProgressDlg, and settings apply only when it is
 * first built. The cancel listener forwards back-key cancels to onProgressDialogCancel, and
 * dismissLoadingProgress hides the dialog and clears the field so the next show builds a new one.
 */
package com.lantevel.kuaixiu.activity.base;

import android.content.Context;
import android.content.DialogInterface;

import com.actionbarsherlock.app.SherlockFragment;
import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.view.common.ProgressDialog;

/**
 * Subclasses must implement onProgressDialogCancel, its only abstract method.
 */
public abstract class BaseSherlockFragment extends SherlockFragment {
	protected abstract void onProgressDialogCancel();

	/*********************************
	 * progress dialog
	 *********************************/

	private DialogInterface.OnCancelListener mProgressDialogCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			// Runs only on a cancel, such as the back key on a cancelable dialog.
			// dismissLoadingProgress goes through dismiss and does not reach this method.
			onProgressDialogCancel();
		}
	};

	/**
	 * Private, so subclasses reach the dialog only through these methods. Null before the first
	 * show call and again after dismissLoadingProgress.
	 */
	private ProgressDialog mProgressDlg;

	public boolean isLoadingProgressShowing() {
		// Returns false when the dialog is hidden after a cancel, even though the field still
		// holds it.
		return mProgressDlg != null && mProgressDlg.isShowing();
	}

	public void showLoadingProgress() {
		// Skipped once the fragment is detached. Only this and the next three overloads check this.
		if (isDetached()) {
			return;
		}
		if (mProgressDlg == null) {
			// Built on the activity the fragment is attached to. The settings chosen here stay
			// fixed for as long as the same dialog is reused.
			mProgressDlg = new ProgressDialog(getActivity(),
					R.style.progress_dialog_style);
			mProgressDlg.setCanceledOnTouchOutside(false);
			mProgressDlg.setMessage(getString(R.string.loading));
			mProgressDlg.setCancelable(true);// 设置进度条是否可以按退回键取消
			mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
		}

		// A call while the dialog is already visible does nothing.
		if (!mProgressDlg.isShowing()) {
			mProgressDlg.show();
		}
	}

	/**
	 * type reaches the constructor only when no dialog exists yet, so an existing dialog keeps its
	 * type.
	 */
	public void showLoadingProgressType(int type) {
		if (isDetached()) {
			return;
		}
		if (mProgressDlg == null) {
			mProgressDlg = new ProgressDialog(getActivity(),
					R.style.progress_dialog_style, type);
			mProgressDlg.setMessage(getString(R.string.loading));
			mProgressDlg.setCancelable(true);// 设置进度条是否可以按退回键取消
			mProgressDlg.setCanceledOnTouchOutside(false);
			mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
		}
		if (!mProgressDlg.isShowing()) {
			mProgressDlg.show();
		}

	}

	/**
	 * mContext is used only to build the dialog. The message still comes from the fragment's
	 * getString.
	 */
	public void showLoadingProgress(Context mContext) {
		if (isDetached()) {
			return;
		}
		if (mProgressDlg == null) {
			mProgressDlg = new ProgressDialog(mContext,
					R.style.progress_dialog_style);
			mProgressDlg.setMessage(getString(R.string.loading));
			mProgressDlg.setCancelable(true);// 设置进度条是否可以按退回键取消
			mProgressDlg.setCanceledOnTouchOutside(false);
			mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
		}

		if (!mProgressDlg.isShowing()) {
			mProgressDlg.show();
		}

	}

	public void showLoadingProgressType(Context mContext, int type) {
		if (isDetached()) {
			return;
		}
		if (mProgressDlg == null) {
			mProgressDlg = new ProgressDialog(mContext,
					R.style.progress_dialog_style, type);
			mProgressDlg.setMessage(getString(R.string.loading));
			mProgressDlg.setCancelable(true);// 设置进度条是否可以按退回键取消
			mProgressDlg.setCanceledOnTouchOutside(false);
			mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
		}
		if (!mProgressDlg.isShowing()) {
			mProgressDlg.show();
		}

	}

	/**
	 * The message is set again before a hidden dialog is shown, so a dialog left hidden by a
	 * cancel shows the new text. A visible dialog keeps its current text.
	 */
	public void showLoadingProgress(int resid) {
		if (mProgressDlg == null) {
			mProgressDlg = new ProgressDialog(getActivity(),
					R.style.progress_dialog_style);
			mProgressDlg.setMessage(getString(resid));
			mProgressDlg.setCancelable(true);// 设置进度条是否可以按退回键取消
			mProgressDlg.setCanceledOnTouchOutside(false);
			mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
		}
		if (!mProgressDlg.isShowing()) {
			mProgressDlg.setMessage(getString(resid));
			mProgressDlg.show();
		}
	}

	public void showLoadingProgress(Context mContext, int resid) {
		if (mProgressDlg == null) {
			mProgressDlg = new ProgressDialog(mContext,
					R.style.progress_dialog_style);
			mProgressDlg.setMessage(getString(resid));
			mProgressDlg.setCancelable(true);// 设置进度条是否可以按退回键取消
			mProgressDlg.setCanceledOnTouchOutside(false);
			mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
		}
		if (!mProgressDlg.isShowing()) {
			mProgressDlg.setMessage(getString(resid));
			mProgressDlg.show();
		}
	}

	/**
	 * type applies only to a new dialog, while resid replaces the text each time a hidden dialog
	 * is shown again.
	 */
	public void showLoadingProgress(Context mContext, int resid, int type) {
		if (mProgressDlg == null) {
			mProgressDlg = new ProgressDialog(mContext,
					R.style.progress_dialog_style, type);
			mProgressDlg.setMessage(getString(resid));
			mProgressDlg.setCancelable(true);// 设置进度条是否可以按退回键取消
			mProgressDlg.setCanceledOnTouchOutside(false);
			mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
		}
		if (!mProgressDlg.isShowing()) {
			mProgressDlg.setMessage(getString(resid));
			mProgressDlg.show();
		}
	}

	/**
	 * Same pattern with a literal string. Example: show "A", cancel with the back key, then show
	 * "B", and the same dialog reappears reading B.
	 */
	public void showLoadingProgress(String msg) {
		if (mProgressDlg == null) {
			mProgressDlg = new ProgressDialog(getActivity(),
					R.style.progress_dialog_style);
			mProgressDlg.setMessage(msg);
			mProgressDlg.setCancelable(true);// 设置进度条是否可以按退回键取消
			mProgressDlg.setCanceledOnTouchOutside(false);
			mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
		}
		if (!mProgressDlg.isShowing()) {
			mProgressDlg.setMessage(msg);
			mProgressDlg.show();
		}
	}

	public void showLoadingProgress(String msg, int type) {
		if (mProgressDlg == null) {
			mProgressDlg = new ProgressDialog(getActivity(),
					R.style.progress_dialog_style, type);
			mProgressDlg.setMessage(msg);
			mProgressDlg.setCancelable(true);// 设置进度条是否可以按退回键取消
			mProgressDlg.setCanceledOnTouchOutside(false);
			mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
		}
		if (!mProgressDlg.isShowing()) {
			mProgressDlg.setMessage(msg);
			mProgressDlg.show();
		}
	}

	public void showLoadingProgress(Context mContext, String msg) {
		if (mProgressDlg == null) {
			mProgressDlg = new ProgressDialog(mContext,
					R.style.progress_dialog_style);
			mProgressDlg.setMessage(msg);
			mProgressDlg.setCancelable(true);// 设置进度条是否可以按退回键取消
			mProgressDlg.setCanceledOnTouchOutside(false);
			mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
		}
		if (!mProgressDlg.isShowing()) {
			mProgressDlg.setMessage(msg);
			mProgressDlg.show();
		}
	}

	public void showLoadingProgress(Context mContext, String msg, int type) {
		if (mProgressDlg == null) {
			mProgressDlg = new ProgressDialog(mContext,
					R.style.progress_dialog_style, type);
			mProgressDlg.setMessage(msg);
			mProgressDlg.setCancelable(true);// 设置进度条是否可以按退回键取消
			mProgressDlg.setCanceledOnTouchOutside(false);
			mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
		}
		if (!mProgressDlg.isShowing()) {
			mProgressDlg.setMessage(msg);
			mProgressDlg.show();
		}
	}

	/**
	 * bCancel takes effect only when the dialog is built, and the message is not set again on
	 * reuse. After a cancel, this call shows the old dialog with its old text and old cancel
	 * setting.
	 */
	public void showLoadingProgress(int resid, boolean bCancel) {
		if (mProgressDlg == null) {
			mProgressDlg = new ProgressDialog(getActivity(),
					R.style.progress_dialog_style);
			mProgressDlg.setMessage(getString(resid));
			// With false, the back key cannot close the dialog, so onProgressDialogCancel is not
			// called for it.
			mProgressDlg.setCancelable(bCancel);
			mProgressDlg.setCanceledOnTouchOutside(false);
			mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
		}
		if (!mProgressDlg.isShowing()) {
			mProgressDlg.show();
		}
	}

	/**
	 * type and bCancel both apply only when mProgressDlg is null.
	 */
	public void showLoadingProgress(int resid, int type, boolean bCancel) {
		if (mProgressDlg == null) {
			mProgressDlg = new ProgressDialog(getActivity(),
					R.style.progress_dialog_style, type);
			mProgressDlg.setMessage(getString(resid));
			mProgressDlg.setCancelable(bCancel);// 设置进度条是否可以按退回键取消
			mProgressDlg.setCanceledOnTouchOutside(false);
			mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
		}
		if (!mProgressDlg.isShowing()) {
			mProgressDlg.show();
		}
	}

	public void showLoadingProgress(Context mContext, int resid, int type,
			boolean bCancel) {
		if (mProgressDlg == null) {
			mProgressDlg = new ProgressDialog(mContext,
					R.style.progress_dialog_style, type);
			mProgressDlg.setMessage(getString(resid));
			mProgressDlg.setCancelable(bCancel);// 设置进度条是否可以按退回键取消
			mProgressDlg.setCanceledOnTouchOutside(false);
			mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
		}
		if (!mProgressDlg.isShowing()) {
			mProgressDlg.show();
		}
	}

	/**
	 * Like the other bCancel versions, msg is applied only to a newly built dialog.
	 */
	public void showLoadingProgress(String msg, int type, boolean bCancel) {
		if (mProgressDlg == null) {
			mProgressDlg = new ProgressDialog(getActivity(),
					R.style.progress_dialog_style, type);
			mProgressDlg.setMessage(msg);
			mProgressDlg.setCancelable(bCancel);// 设置进度条是否可以按退回键取消
			mProgressDlg.setCanceledOnTouchOutside(false);
			mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
		}
		if (!mProgressDlg.isShowing()) {
			mProgressDlg.show();
		}
	}

	public void showLoadingProgress(Context mContext, String msg, int type,
			boolean bCancel) {
		if (mProgressDlg == null) {
			mProgressDlg = new ProgressDialog(mContext,
					R.style.progress_dialog_style, type);
			mProgressDlg.setMessage(msg);
			mProgressDlg.setCancelable(bCancel);// 设置进度条是否可以按退回键取消
			mProgressDlg.setCanceledOnTouchOutside(false);
			mProgressDlg.setOnCancelListener(mProgressDialogCancelListener);
		}
		if (!mProgressDlg.isShowing()) {
			mProgressDlg.show();
		}
	}

	/**
	 * The only place the field is reset. It is cleared even when the dialog is hidden, so the next
	 * show call builds a new dialog with fresh settings.
	 */
	public void dismissLoadingProgress() {
		if (mProgressDlg != null && mProgressDlg.isShowing()) {
			mProgressDlg.dismiss();
		}
		mProgressDlg = null;
	}
}
