/*
 * Feeds a grid of local images, with an optional leading camera cell, and tracks which images are
 * selected. setData supplies the list, and setDefaultSelected then marks pre-chosen paths by
 * matching them against it, so it finds nothing if called first. getView binds each image cell
 * through a ViewHolde that takes its check state and mask from selectedSet and loads the file
 * through UniversalImageLoadTool. Tapping a cell's click area toggles its check box, updates
 * selectedSet and reports the path to the ComfrimLister. setItemSize makes cells square, and no
 * image loads until it sets a positive size.
 */
package com.brivitro.localphotodemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.brivitro.localphotodemo.bean.Image;
import com.brivitro.localphotodemo.util.UniversalImageLoadTool;
import com.brivitro.object.R;
import com.brivitro.localphotodemo.imageaware.RotateImageViewAware;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ImageGridAdapter extends BaseAdapter {
	private boolean bool = true;
	private static final int TYPE_CAMERA = 0;
	private static final int TYPE_NORMAL = 1;
	private LayoutInflater mInflater;
	private Context mContext;
	private boolean showCamera = true;
	private boolean showSelectIndicator = true;
	/**
	 * Membership here decides each cell's checked state and mask in bindData; select,
	 * setDefaultSelected and the click listener all change it.
	 */
	Set<Object> selectedSet = new HashSet<Object>();

	private List<Image> mImages = new ArrayList<Image>();
	/**
	 * Filled by select and setDefaultSelected and emptied by setData; a list, so repeated adds
	 * keep duplicates that selectedSet collapses.
	 */
	private List<Image> mSelectedImages = new ArrayList<Image>();
	private AbsListView.LayoutParams mItemLayoutParams;
	private int mItemSize;
	private ArrayList<Image> mCheckImages = new ArrayList<>();
	public ImageGridAdapter(Context context, ComfrimLister lister,
			boolean showCamera) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.showCamera = showCamera;
		this.comfrimLister = lister;
		// Cells fill their slot until setItemSize swaps in square params.
		mItemLayoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT);
	}


	public void showSelectIndicator(boolean b) {
		showSelectIndicator = b;
	}

	/**
	 * Returns early when unchanged, so no redundant refresh; a real change shifts every image
	 * position by one.
	 */
	public void setShowCamera(boolean b) {
		if (showCamera == b)
			return;

		showCamera = b;
		notifyDataSetChanged();
	}

	public boolean isShowCamera() {
		return showCamera;
	}

	/**
	 * Toggles: a second call with the same image removes it, with matching done by Image equality.
	 */
	public void select(Image image) {
		if (mSelectedImages.contains(image)) {
			mSelectedImages.remove(image);
			selectedSet.remove(image);
		} else {
			mSelectedImages.add(image);
			selectedSet.add(image);
		}
		notifyDataSetChanged();
	}

	/**
	 * Paths not found in the current images are skipped, and the grid refreshes only if the
	 * selection is non-empty afterwards.
	 */
	public void setDefaultSelected(ArrayList<String> resultList) {
		for (String path : resultList) {
			Image image = getImageByPath(path);
			System.out.println("ImageGridAdapter image" + image);
			if (image != null) {
				mSelectedImages.add(image);
				selectedSet.add(image);
			}
		}
		System.out.println("mSelectedImages大小" + mSelectedImages.size());
		if (mSelectedImages.size() > 0) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Case-insensitive linear scan where the first match wins; returns null for an empty list or
	 * no match.
	 */
	private Image getImageByPath(String path) {
		System.out.println("ImageGridAdapter path" + path);
		if (mImages != null && mImages.size() > 0) {
			for (Image image : mImages) {
				if (image.path.equalsIgnoreCase(path)) {
					return image;
				}
			}
		}
		return null;
	}

	public void setData(List<Image> images) {
		mSelectedImages.clear();
		System.out.println("setData的大小" + (images == null ? 0 : images.size()));
		// A non-empty list is kept by reference, so the caller's later edits show here; null or
		// empty clears the held list, which may be a list an earlier caller passed in.
		if (images != null && images.size() > 0) {
			mImages = images;
		} else {
			mImages.clear();
		}
		notifyDataSetChanged();
	}

	public void setItemSize(int columnWidth) {

		if (mItemSize == columnWidth) {
			return;
		}

		mItemSize = columnWidth;

		// columnWidth sets both width and height, so cells are square.
		mItemLayoutParams = new AbsListView.LayoutParams(mItemSize, mItemSize);
		notifyDataSetChanged();

	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// With the camera shown, position 0 is the camera cell and every other position is an
		// image cell.
		return (showCamera && position == 0) ? TYPE_CAMERA : TYPE_NORMAL;
	}

	@Override
	public int getCount() {
		// Five images with the camera shown give six cells.
		return showCamera ? mImages.size() + 1 : mImages.size();
	}

	@Override
	public Image getItem(int position) {
		// With the camera shown, position 0 yields null and position 3 yields mImages.get(2).
		return showCamera ? position == 0 ? null : mImages.get(position - 1)
				: mImages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int index = position;
		int type = getItemViewType(position);
		if (type == TYPE_CAMERA) {
			System.out.println("imageGridAdapter ..." + type);
			convertView = mInflater.inflate(R.layout.list_item_camera, parent,
					false);
			// A null tag means a camera view recycled into an image slot yields no holder, and
			// that branch inflates a fresh image cell.
			convertView.setTag(null);
		} else if (type == TYPE_NORMAL) {
			System.out.println("imageGridAdapter ..." + type);
			
			ViewHolde holde;
			if (convertView == null) {
				System.out.println("view == null");
				convertView = mInflater.inflate(R.layout.list_item_image,
						parent, false);
				holde = new ViewHolde(convertView, position);

			} else {
				System.out.println("view !=null");
				holde = (ViewHolde) convertView.getTag();
				if (holde == null) {
					convertView = mInflater.inflate(R.layout.list_item_image,
							parent, false);
					holde = new ViewHolde(convertView, position);
				}
			}
			if (holde != null) {

				// The one-element array gives the listener a final reference; the listener is set
				// again on each bind, so a recycled view reports its current position.
				final ViewHolde[] holders = {holde };
				System.out.println("holde holde holde .. ");
				holde.click_checkbox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						CheckBox checkboxl = holders[0].checkbox;
						// The state is read before toggling: unchecked means this tap selects,
						// checked means it deselects.
						if (!checkboxl.isChecked()) {
							System.out.println("Checked  AAAAAAAAAAAA");
							Image image = getItem(index);
							if (comfrimLister != null) {
								comfrimLister.onImageBySelected(image.path);
							}
							checkboxl.setChecked(true);
							selectedSet.add(getItem(index));
						} else {
							checkboxl.setChecked(false);
							System.out.println("unChecked BBBBBBBBBBBBBB");
							Image image = getItem(index);
							if (comfrimLister != null) {
								comfrimLister.onImageByUnselected(image.path);
							}
							selectedSet.remove(getItem(index));
						}
					}
				});

				holde.bindData(getItem(position));
			}
		}

		// Only a view whose height differs from mItemSize gets the shared params, such as a
		// freshly inflated one.
		android.widget.AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView
				.getLayoutParams();
		if (lp.height != mItemSize) {
			convertView.setLayoutParams(mItemLayoutParams);
		}

		return convertView;
	}

	class ViewHolde {
		ImageView image;
		ImageView indicator;
		CheckBox checkbox;
		View mask;
		View click_checkbox;

		ViewHolde(View view ,int position) {
			image = (ImageView) view.findViewById(net.midezo.yasea.R.id.image);
			checkbox = (CheckBox) view.findViewById(net.midezo.yasea.R.id.checkbox);
			click_checkbox = (View) view.findViewById(R.id.click_checkbox);
			mask = view.findViewById(R.id.mask);

			// The tag is what getView reads back to reuse this holder.
			view.setTag(this);
		}

		void bindData(final Image data) {
			if (data == null)
				return;

			System.out.println("adaadadadadadadadadadadad" + mCheckImages.size());
			// Membership uses Image equals and hashCode, so a different Image object with equal
			// fields also shows as checked.
			if (ImageGridAdapter.this.selectedSet.contains(data)) {
				 checkbox.setChecked(true);
				 mask.setVisibility(View.VISIBLE);
			} else {
				checkbox.setChecked(false);
				mask.setVisibility(View.GONE);
			}

			File imageFile = new File(data.path);
			System.out.println("data.path" + data.path);
			System.out.println("imageFile" + imageFile);
			// Before setItemSize gives a positive size, only the check state and mask are bound
			// and no image is requested.
			if (mItemSize > 0) {
				String path = "file://" + imageFile.getAbsolutePath();
				System.out.println("PPPPPPPP" + path);
				UniversalImageLoadTool.disPlay(path, new RotateImageViewAware(image, path), R.drawable.default_error);
			}
		}

	}

	ComfrimLister comfrimLister;

	/**
	 * Receives the image path each time a cell is checked or unchecked through its click area.
	 */
	public interface ComfrimLister {
		void onImageBySelected(String bySelected);

		void onImageByUnselected(String byUnselected);
	}
}
