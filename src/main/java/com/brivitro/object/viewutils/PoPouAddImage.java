/*
 * Shows a full-screen popup for attaching a description to a chosen image. It previews the image,
 * opens the file full-size on tap, and on confirm returns the text through the callback. In the
 * default mode, confirm wraps the photo, the entered description and the stored type into a new
 * ImageBean. When falg is true, the cancel button is hidden, and confirm writes the description
 * into the passed ImageBean and sends only the text. Both modes refuse an empty description with a
 * toast and keep the popup open. showImage picks, by file extension, between a system viewer
 * intent for videos and ViewPagerActivity for pictures.
 */
package com.brivitro.object.viewutils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.brivitro.localphotodemo.bean.PhotoInfo;
import com.brivitro.localphotodemo.imageaware.RotateImageViewAware;
import com.brivitro.localphotodemo.util.ThumbnailsUtil;
import com.brivitro.localphotodemo.util.UniversalImageLoadTool;
import com.brivitro.object.Appl;
import com.brivitro.object.R;
import com.brivitro.object.activity.ViewPagerActivity;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.thread.ImageBean;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.SupportPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PoPouAddImage{

    private PhotoInfo info;
    private List<PhotoInfo> imagePhoto = new ArrayList<PhotoInfo>();
    private EditText tv_miaoshu;
    Context context;
    public void notifiDate(PhotoInfo photoInfo) {

    }
    private PoPouAddImage() {
        super();
    }

    /**
     * Returns a new instance on every call. info, type, context and the view fields are per
     * instance and are overwritten by each popup built.
     */
    public static PoPouAddImage getInstence() {
        return new PoPouAddImage();
    }

    private Button btn_add_image;
    private Button btn_quxiao_image;
    private ImageView iv_add_image;

    /**
     * When photoInfo is null, info and type keep any earlier values on this instance or stay null.
     * With info null, the preview is left empty and tapping it does nothing.
     */
    public SupportPopupWindow getAddImagePopupWindow(LayoutInflater inflater, final Do_Confirm_Do doConfirm, final ImageBean photoInfo, final boolean falg) {
        final SupportPopupWindow popupWindow;
        View view = inflater.inflate(R.layout.popup_add_image,null,true);
        popupWindow = new SupportPopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        context = inflater.getContext();
        btn_add_image = (Button) view.findViewById(R.id.btn_add_image);
        btn_quxiao_image = (Button) view.findViewById(R.id.btn_quxiao_image);

        iv_add_image = (ImageView) view.findViewById(R.id.iv_add_image);
        tv_miaoshu = (EditText) view.findViewById(R.id.tv_miaoshu);

        if (photoInfo != null) {
            info = photoInfo.getPhotoInfo();
            String content = photoInfo.getContent();
            type = photoInfo.getType();
            // The preview is loaded asynchronously through the image loader, keyed by the photo's
            // id and file path, with a fallback drawable.
            UniversalImageLoadTool.disPlay(ThumbnailsUtil.MapgetHashValue(info.getImage_id(), info.getPath_file()), new RotateImageViewAware(iv_add_image,info.getPath_file()), R.drawable.image_resource_fail);
            tv_miaoshu.setText(content);
        }
        if(falg){
            btn_quxiao_image.setVisibility(View.GONE);
            btn_add_image.setText("确认");
        }
        btn_quxiao_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        iv_add_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info != null) {
                    showImage(info.getPath_file(), info);
                }
            }
        });

        btn_add_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String miaoshu = tv_miaoshu.getText().toString();
                // In the default mode the callback receives a new ImageBean, and photoInfo itself
                // is left unchanged.
                if(!falg){
                    if (!TextUtils.isEmpty(miaoshu)) {
                        if (doConfirm != null) {
                            ImageBean bean = new ImageBean();
                            bean.setPhotoInfo(info);
                            bean.setContent(miaoshu);
                            bean.setType(type);
                            doConfirm.doConfirm(bean);

                        }
                        // The popup closes whenever the text is non-empty, even when no callback
                        // was supplied.
                        popupWindow.dismiss();
                    }else {
                        ToastUtils.showShort(context, "请输入描述");
                    }
                }else{
                    if (!TextUtils.isEmpty(miaoshu)) {
                        // This branch reads photoInfo and doConfirm without null checks, so the
                        // falg mode needs both to be non-null.
                        photoInfo.setContent(miaoshu);
                        doConfirm.doConfirm(miaoshu);
                        popupWindow.dismiss();
                    }else {
                        ToastUtils.showShort(context, "请输入描述");
                    }
                }

            }
        });
        // The empty listener makes the background clickable but ignores its taps. Unlike the list
        // popups in this package, this one does not close on a background tap; cancel or confirm
        // closes it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return popupWindow;

    }

    private String type;


    /**
     * Uses the context captured by getAddImagePopupWindow, so it must run after that method.
     */
    public void showImage(String IMAGE_URL_POSTION, PhotoInfo photoInfo) {

        // Lowercasing with Locale.ROOT makes the extension test independent of the device
        // language, so "CLIP.MP4" counts as a video.
        String lowerPath = IMAGE_URL_POSTION.toLowerCase(Locale.ROOT);
        if (lowerPath.endsWith(".mp4") || lowerPath.endsWith(".wmv") || lowerPath.endsWith(".avi")
                || lowerPath.endsWith(".3gp") || lowerPath.endsWith(".mov") ) {
            Uri content_url = null;
            if(IMAGE_URL_POSTION.contains("/storage")){
                content_url = Uri.fromFile(new File(IMAGE_URL_POSTION));
            }else{
                content_url = Uri.parse(IMAGE_URL_POSTION);
            }
            LogUtils.e("查看大图图片地址", content_url.getPath());
            Intent intent_mp4 = new Intent(Intent.ACTION_VIEW);
            intent_mp4.setData(content_url);
            // ACTION_VIEW lets the system pick a player; if no installed app handles the data,
            // startActivity throws ActivityNotFoundException.
            context.startActivity(intent_mp4);
        } else {
            List<PhotoInfo> hasListI = new ArrayList<PhotoInfo>();
            hasListI.add(photoInfo);
            Map<String, Object> mapPhoto = new HashMap<>();
            mapPhoto.put("photoList", hasListI);
            mapPhoto.put("selectIndex", 0);
            LogUtils.e("查看大图图片地址", photoInfo.getPath_file());
            // The one-item photo list and index 0 are handed over through the static
            // Appl.photoDate map rather than intent extras, so the map must be set before the
            // activity starts.
            Appl.photoDate = mapPhoto;
            Intent intent = new Intent(context, ViewPagerActivity.class);
            context.startActivity(intent);
        }
    }
}
