/*
 * Shows the chosen photos as thumbnails, starts an upload for any photo flagged as needing one,
 * and lets the user delete a photo or open it full screen. The photo list and the save-name list
 * come from the caller and are changed in place, so the caller sees each deletion. A deletion is
 * also passed to whichever chooser adapters were linked through setAdapter, so those links must be
 * set before a delete if those adapters are to hear of it. Opening a photo hands the live list and
 * the tapped index to ViewPagerActivity through Appl.photoDate rather than through the Intent.
 */
package com.brivitro.object.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitro.localphotodemo.bean.PhotoInfo;
import com.brivitro.localphotodemo.imageaware.RotateImageViewAware;
import com.brivitro.localphotodemo.util.ThumbnailsUtil;
import com.brivitro.localphotodemo.util.UniversalImageLoadTool;
import com.brivitro.object.Appl;
import com.brivitro.object.R;
import com.brivitro.object.activity.CreateActivty;
import com.brivitro.object.activity.StuCreateActivty;
import com.brivitro.object.activity.ViewPagerActivity;
import com.brivitro.object.thread.ImageUpload;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.viewutils.ProcessImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片选择Adapter
 */
public class StuResultChooseAdapter extends BaseAdapter {
    /**
     * Log tag passed to LogUtils in getView.
     */
    private String tag = "ResultChooseAdapter";

    private LayoutInflater inflater;
    /**
     * The caller's list, shared by reference. doremove drops any entry equal to the deleted
     * photo's save name.
     */
    ArrayList<String> saveNameResult;//图片保存名称列表（和在服务器的名一致方便删除）
    /**
     * Backing data for getCount and getItem. doremove shrinks this shared list, and showImage
     * hands the same list object to the pager.
     */
    private List<PhotoInfo> hasListI;//处理列表名称
    /**
     * Passed on to ImageUpload.upload for each upload this adapter starts.
     */
    private Handler handler;
    /**
     * Stays null until the matching setAdapter overload is called. Each non-null chooser receives
     * outRemove when a photo is deleted here.
     */
    CreateActivty.ImageChooseAdapter imagechoose;
    StuCreateActivty.StuImageChooseAdapter stuimagechoose;
    private Context context;

    public void add() {

    }

    /**
     * When true, every row hides its delete icon, leaving the list read-only.
     */
    boolean falg = false;

    public StuResultChooseAdapter(Context context, List<PhotoInfo> hasListI,
                                  LayoutInflater inflater, ArrayList<String> saveNameResult,
                                  Handler handler, boolean falg) {
        this.hasListI = hasListI;
        this.inflater = inflater;
        this.handler = handler;
        this.saveNameResult = saveNameResult;
        this.context = context;
        this.falg = falg;
    }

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

        final ViewHolder holder;
        // A holder is built only for a newly inflated row. A recycled row gets its holder back
        // from the view tag that the ViewHolder constructor set.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_file_image, null);
            holder = new ViewHolder(convertView, position);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_file_path = (TextView) convertView.findViewById(R.id.tv_file_path);
        holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
        if (falg) {
            holder.iv_delete.setVisibility(View.GONE);
        } else {
            holder.iv_delete.setVisibility(View.VISIBLE);
        }
        // Runs on every bind. uploadThis checks the photo's uploading flag, so scrolling a row
        // back into view does not start a second upload.
        if (getItem(position).isNeedUpload()) {
            holder.uploadThis(getItem(position));
        }
        LogUtils.e(tag, "path=" + hasListI.get(position).getPath_file());
        PhotoInfo photo = hasListI.get(position);
        // The thumbnail is looked up by a key built from the image id and file path. The absolute
        // path goes to RotateImageViewAware, and image_resource_fail is shown if loading fails.
        UniversalImageLoadTool.disPlay(ThumbnailsUtil.MapgetHashValue(photo.getImage_id(), photo.getPath_file()), new RotateImageViewAware(holder.ic_head, photo.getPath_absolute()), R.drawable.image_resource_fail);
        final ViewHolder[] self = {holder};
        // The listeners are set again on every bind, so a recycled row acts on its current
        // position and not the one it was first built for.
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self[0].doremove(getItem(position));
            }
        });
        holder.ic_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self[0].showImage(position);
            }
        });

        return convertView;
    }

    public void setAdapter(CreateActivty.ImageChooseAdapter imageListAdapter) {
        this.imagechoose = imageListAdapter;
    }

    public void setAdapter(StuCreateActivty.StuImageChooseAdapter imageListAdapter) {
        this.stuimagechoose = imageListAdapter;
    }

    class ViewHolder {
        ProcessImageView ic_head;
        ImageView iv_delete;
        TextView tv_file_path;

        /**
         * Stores itself as the row's tag so getView can find it when the row is recycled.
         */
        public ViewHolder(View convertView, final int positon) {
            convertView.setTag(this);
            ic_head = (ProcessImageView) convertView.findViewById(R.id.ic_head);
            iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
            tv_file_path = (TextView) convertView.findViewById(R.id.tv_file_path);
        }

        /**
         * The image view is switched into upload mode on each call. The photo is marked as
         * uploading before ImageUpload.upload runs, which is what lets later binds skip it. The
         * upload uses the photo's code flag, its absolute path and the field name "file".
         */
        public void uploadThis(PhotoInfo photoInfo) {
            ic_head.setIsUpload(true);
            if (!photoInfo.isUploading()) {
                photoInfo.setUploading(true);
                ImageUpload.upload(handler, photoInfo, photoInfo.getCodeFlag(),
                        photoInfo.getPath_absolute(), "file",
                        ic_head);
            }
        }

        /**
         * Removes matching save names from saveNameResult first, then removes entries equal to the
         * photo from hasListI, then tells any linked chooser adapters, and finally redraws.
         */
        void doremove(PhotoInfo photoInfo) {
            System.out.println("photoInfo.toString()==>" + photoInfo.toString());
            for (int i = 0; i < saveNameResult.size(); i++) {

                System.out.println("saveNameResult==>" + saveNameResult.get(i));
                System.out.println("photoInfo==>" + photoInfo.toString());
                if (saveNameResult.get(i).equals(photoInfo.getSaveName())) {
                    saveNameResult.remove(i);
                    System.out.println("saveNameResult.remove(" + i + ")");
                }
            }
            for (int i = 0; i < hasListI.size(); i++) {
                System.out.println("hasListI==>" + hasListI.get(i));
                if (hasListI.get(i).equals(photoInfo)) {
                    hasListI.remove(i);
                    System.out.println("hasListI.remove(" + i + ")");
                }
            }
            if (imagechoose != null) {
                imagechoose.outRemove(photoInfo);
            }
            if (stuimagechoose != null) {
                stuimagechoose.outRemove(photoInfo);
            }
            // Called only after both shared lists have changed, so getCount already reflects the
            // removal when the list redraws.
            StuResultChooseAdapter.this.notifyDataSetChanged();
        }

        /**
         * The pager is started with an empty Intent. The photo list and the selected index reach
         * it only through the map stored in Appl.photoDate.
         */
        public void showImage(int position) {
            Map<String, Object> mapPhoto = new HashMap<String, Object>();
            mapPhoto.put("photoList", hasListI);
            mapPhoto.put("selectIndex", position);
            Appl.photoDate = mapPhoto;
            Intent intent = new Intent(context, ViewPagerActivity.class);
            context.startActivity(intent);
        }
    }
}
