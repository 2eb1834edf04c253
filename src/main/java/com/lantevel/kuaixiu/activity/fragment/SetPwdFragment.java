/*
 * Takes a new password twice and, when checkUtils accepts the pair, stores it on the SiteUserInfo
 * passed in the arguments under "user" and hands that object to the host's onFCGClick. The host
 * activity must implement OnFGClickListener, which onAttach checks. The fragment must be created
 * with arguments, because onCreate reads them without a null check.
 */
package com.lantevel.kuaixiu.activity.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.bean.SiteUserInfo;
import com.lantevel.kuaixiu.interf.OnFGClickListener;
import com.lantevel.kuaixiu.ui.ClearEditText;
import com.lantevel.kuaixiu.utils.common.CommonCheckUtils;

/**
 * 设置密码：注册和找回密码的第二步，密码交给宿主的 onFCGClick
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SetPwdFragment extends Fragment implements View.OnClickListener {
	ClearEditText regist_password, regist_spassword;
	Button regist_btn;
	OnFGClickListener mListener;
	private CommonCheckUtils checkUtils;
	private SiteUserInfo user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments must be non-null and hold "user"; the same object is changed and passed
		// back in onClick.
		user = (SiteUserInfo) getArguments().getSerializable("user");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_setpwd, null);
		regist_password = (ClearEditText) v.findViewById(R.id.regist_password);
		regist_spassword = (ClearEditText) v.findViewById(R.id.regist_spassword);
		regist_btn = (Button) v.findViewById(R.id.regist_btn);
		regist_btn.setOnClickListener(this);
		// checkUtils exists only once the view is created, and the button that needs it is created
		// at the same point.
		checkUtils = new CommonCheckUtils(getActivity());
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host of the wrong type fails here, at attach time, with a message naming the
			// activity.
			mListener = (OnFGClickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must \nimplement OnFGClickListener");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_btn:
			// isPassWordCheck decides whether the two fields are acceptable, and only the first
			// field's text is stored.
			if (checkUtils.isPassWordCheck(regist_password, regist_spassword)) {
				user.setPwd(CommonCheckUtils.getEditTextValue(regist_password));
				mListener.onFCGClick(v, user);
			}
			break;

		default:
			break;
		}
	}
}
