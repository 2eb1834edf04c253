/*
 * Shows the images of one album, received as a serialized list, in a grid and lets the user toggle
 * them. The cap counts paths already held in the shared static Bimp.drr plus the selections made
 * here, and that total may not pass picturesize. Selection state lives in each ImageItem's
 * isSelected flag and in the running selectTotal, and the adapter redraws the marker from the
 * flag. 完成 appends the selected paths to Bimp.drr and closes; back closes without touching it.
 */
package com.lantevel.kuaixiu.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.activity.base.BaseSherlockActivity;
import com.lantevel.kuaixiu.bean.ImageItem;
import com.lantevel.kuaixiu.utils.Bimp;
import com.lantevel.kuaixiu.utils.PictureUtil;

import java.util.List;

/**
 * 相册里的图片，多选后加入 Bimp.drr，Bimp.drr 最多 pic_num 张
 */
public class ImageGridActivity extends BaseSherlockActivity implements
		View.OnClickListener {

	List<ImageItem> dataList;
	GridView gridView;
	ImageGridAdapter adapter;
	/**
	 * Replaced in onCreate by the "pic_num" extra; 9 applies only when that extra is absent.
	 */
	int picturesize = 9;
	// 已选中的张数
	int selectTotal = 0;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setTheme(R.style.Theme_My);
		this.setContentView(R.layout.activity_image_grid);
		picturesize = getIntent().getIntExtra("pic_num", 9);
		// The list can be null when the extra is missing; getCount treats that as an empty grid.
		dataList = (List<ImageItem>) getIntent().getSerializableExtra(
				SelectLocalPicsActivity.EXTRA_IMAGE_LIST);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		gridView = (GridView) findViewById(R.id.gridview);
	}

	@Override
	protected void initViews() {
		tv_title.setText("选择图片");
		rig_but.setVisibility(View.VISIBLE);
		rig_but.setText("完成");
		left_but.setOnClickListener(this);
		rig_but.setOnClickListener(this);
		adapter = new ImageGridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageItem item = dataList.get(position);
				if (item.isSelected) {
					item.isSelected = false;
					selectTotal--;
				} else if (Bimp.drr.size() + selectTotal < picturesize) {
					item.isSelected = true;
					selectTotal++;
				} else {
					Toast.makeText(ImageGridActivity.this,
							"最多选择" + picturesize + "张图片", Toast.LENGTH_SHORT).show();
				}
				// The count label is rewritten on every tap, including the tap that only raised
				// the limit toast.
				rig_but.setText("完成(" + selectTotal + ")");
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void initLocalDatas() {

	}

	@Override
	protected void initWebDatas() {

	}

	@Override
	protected void onProgressDialogCancel() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_but:
			finish();
			break;
		case R.id.rig_but:
			// Size is checked again for each item, so Bimp.drr stops growing at picturesize even
			// if more items are flagged.
			for (ImageItem item : dataList) {
				if (item.isSelected && Bimp.drr.size() < picturesize) {
					Bimp.drr.add(item.imagePath);
				}
			}
			finish();
			break;

		default:
			break;
		}
	}

	class ImageGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ImageGridActivity.this,
						R.layout.item_image_grid, null);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.image);
			TextView selected = (TextView) convertView.findViewById(R.id.isselected);
			ImageItem item = dataList.get(position);
			// The thumbnail is decoded from the file path on every bind, so a recycled cell gets
			// the new image.
			iv.setImageBitmap(PictureUtil.getSmallBitmap(item.imagePath));
			// The marker is hidden explicitly because a recycled cell may come from a selected
			// item.
			selected.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
