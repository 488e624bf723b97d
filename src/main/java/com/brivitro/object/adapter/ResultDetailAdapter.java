/*
 * Binds PhotoInfo items to image rows that can open a full-screen pager, start uploads and delete
 * entries. getView reuses the ViewHolder stored in the view's tag, refreshes its item and
 * position, and sets the delete icon from isEnableDelete. It also starts an upload for items that
 * still need one. Delete removes the entry from the shared saveNameResult list and from the photo
 * list, then redraws. Tapping an image passes the whole list and the tapped index to
 * ViewPagerActivity through the static Appl.photoDate map.
 */
package com.brivitro.object.adapter;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitro.localphotodemo.bean.PhotoInfo;
import com.brivitro.object.Appl;
import com.brivitro.object.R;
import com.brivitro.object.activity.ViewPagerActivity;
import com.brivitro.object.thread.ImageUpload;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.viewutils.ProcessImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultDetailAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private String tag = "ResultChooseAdapter";
	private List<PhotoInfo> hasListI;
	private Handler handler;
	boolean isEnableDelete = false;
	/**
	 * Only stores the flag. Visible rows pick it up once the caller calls notifyDataSetChanged,
	 * because the icon state is applied in getView.
	 */
	public void isShowDelete(boolean isEnableDelete){
		this.isEnableDelete = isEnableDelete;
	}
	public ResultDetailAdapter(List<PhotoInfo> hasList, LayoutInflater inflater,
                               ArrayList<String> saveNameResult, Handler handler) {
		super();
		this.hasListI = hasList;
		this.inflater = inflater;
		this.handler = handler;
		this.saveNameResult = saveNameResult;
		// Kept so the long-press listener inside ViewHolder can redraw every row after delete mode
		// is switched on.
		resultAdapter=this;
	}

	/**
	 * Names used to match a photo to its entry during removal, compared against
	 * PhotoInfo.getSaveName().
	 */
	ArrayList<String> saveNameResult;
	ResultDetailAdapter resultAdapter;

	@Override
	public int getCount() {
		return hasListI.size();
	}

	@Override
	public PhotoInfo getItem(int position) {
		return hasListI.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_file_image, null);
			holder = new ViewHolder(convertView, getItem(position), position);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// a recycled view must point at the item it now shows
		holder.photoInfo = getItem(position);
		holder.positi = position;
		holder.tv_file_path = (TextView) convertView
				.findViewById(R.id.tv_file_path);
		holder.ic_head = (ProcessImageView) convertView
				.findViewById(R.id.ic_head);
		holder.iv_delete = (ImageView) convertView
				.findViewById(R.id.iv_delete);
		if(isEnableDelete){
			holder.iv_delete.setVisibility(View.VISIBLE);
		}else{
			holder.iv_delete.setVisibility(View.GONE);
		}
		// Runs on every bind of a flagged item. uploadThis checks the uploading flag, so scrolling
		// the row back into view does not start a second upload.
		if (getItem(position).isNeedUpload()) {
			holder.uploadThis();
		}
		LogUtils.e(tag, "path=" + hasListI.get(position).getPath_file());
		ImageLoader.getInstance().displayImage(
				hasListI.get(position).getPath_file(), holder.ic_head);
		return convertView;
	}

	class ViewHolder {
		TextView tv_file_path;
		ProcessImageView ic_head;
		PhotoInfo photoInfo;
		ImageView iv_delete;
		int positi;

		public ViewHolder(View view, PhotoInfo photoInfo, int positon) {
			view.setTag(this);
			this.photoInfo = photoInfo;
			this.positi = positon;
			this.ic_head = (ProcessImageView) view.findViewById(R.id.ic_head);
			this.iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
			this.tv_file_path = (TextView) view.findViewById(R.id.tv_file_path);
			ic_head.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads positi at click time, so once getView has refreshed it the pager opens
					// at the row's current item.
					showImage(positi);
				}
			});
			//手机长按删除start
			if("2".equals(Appl.getAppIns().getA_type())){
				// Long press is wired up only when the app's account type is "2". It turns on
				// delete mode for all rows at once, not just this one.
				view.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						isEnableDelete = true;
						resultAdapter.notifyDataSetChanged();
						System.out.println("++++++++++++++++++++++");
						return true;
					}
				});
			}
			iv_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doremove(ViewHolder.this.photoInfo);

				}
			});

		}

		public void uploadThis() {
			// The progress view is switched into upload mode on each call, even when the upload is
			// already running.
			this.ic_head.setIsUpload(true);
			if (!photoInfo.isUploading()) {
				photoInfo.setUploading(true);
				ImageUpload.upload(handler, photoInfo, photoInfo.getCodeFlag(),
						photoInfo.getPath_absolute(), "file", this.ic_head);

			}
		}

		void doremove(PhotoInfo info) {

			// The row at this holder's position is removed from the photo list only when the
			// photo's save name is found in saveNameResult. With no match, only a redraw happens.
			for (int i = 0; i < saveNameResult.size(); i++) {
				if (saveNameResult.get(i).equals(info.getSaveName())) {
					saveNameResult.remove(i);
					hasListI.remove(positi);
				}
			}
			notifyDataSetChanged();
		}

	}

	public void showImage(int position) {
		Map<String, Object> mapPhoto = new HashMap<String, Object>();
		mapPhoto.put("photoList", hasListI);
		mapPhoto.put("selectIndex", position);
		// The data goes through a static field rather than the Intent, so the opened activity gets
		// this same list object, not a copy.
		Appl.photoDate = mapPhoto;
		Intent intent = new Intent(inflater.getContext(), ViewPagerActivity.class);
		inflater.getContext().startActivity(intent);

	}

}
