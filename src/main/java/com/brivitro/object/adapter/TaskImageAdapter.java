/*
 * Shows a looping strip of images from a JSON array of URL strings. Any non-empty array reports an
 * almost unlimited count, and each position is wrapped back into the array with a modulo. Tapping
 * an image builds a photo list from every URL and opens ViewPagerActivity at the wrapped index,
 * passing the data through Appl.photoDate.
 */
package com.brivitro.object.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brivitro.localphotodemo.bean.PhotoInfo;
import com.brivitro.localphotodemo.imageaware.RotateImageViewAware;
import com.brivitro.localphotodemo.util.UniversalImageLoadTool;
import com.brivitro.object.Appl;
import com.brivitro.object.R;
import com.brivitro.object.activity.ViewPagerActivity;
import com.brivitro.object.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class TaskImageAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private JSONArray jsonArray;

    public TaskImageAdapter(Context c, JSONArray jsonArray) {
        mContext = c;
        this.jsonArray = jsonArray;
        mInflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // 指定最大个数
    @Override
    public int getCount() {
        // Example: with 3 URLs the count is Integer.MAX_VALUE and position 7 shows URL 7 % 3 = 1.
        // An empty array reports 0, so getView never takes a modulo by zero.
        return jsonArray.length() == 0 ? 0 : Integer.MAX_VALUE;
    }

    // 获取当前位置
    @Override
    public Object getItem(int position) {
        // Returns the raw position, not the URL. Callers wanting the image must wrap it
        // themselves.
        return position;
    }

    // 获取当前位置的id
    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        View layout;
        if (view == null) {
            layout = mInflater.inflate(R.layout.image_item, null);
            viewHolder = new ViewHolder(layout);
            // The holder is stored on the new view so later binds of a recycled view can reuse it.
            layout.setTag(viewHolder);
        } else {
            layout = view;
            viewHolder = (ViewHolder) layout.getTag();
        }
        String url = "";
        try {
            // If get throws a JSONException, url stays "" and the image load below still runs with
            // that empty address.
            url = (String) jsonArray.get(position % jsonArray.length());
        } catch (JSONException e) {
        }
        LogUtils.e("ImageAdapter+====", url);
        UniversalImageLoadTool.disPlay(url, new RotateImageViewAware(viewHolder.imgView, url), R.drawable.image_resource_fail);
        // Stores the wrapped index so the pager opens at the real array position rather than at a
        // huge list position.
        final int[] temp = {position % jsonArray.length()};
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImage(temp[0]);
            }
        });
        return layout;
    }

    /**
     * Builds a new PhotoInfo for each URL, with only the file path set. It then passes that list
     * and the index to the pager through Appl.photoDate, since the Intent carries no extras.
     */
    public void showImage(int position) {
        List<PhotoInfo> hasList = new ArrayList<PhotoInfo>();
        for (int i = 0; i < jsonArray.length(); i++) {
            PhotoInfo photo = new PhotoInfo();
            String url = "";
            try {
                url = (String) jsonArray.get(i);
            } catch (JSONException e) {
            }
            photo.setPath_file(url);
            hasList.add(photo);
        }
        Map<String, Object> mapPhoto = new HashMap<String, Object>();
        mapPhoto.put("photoList", hasList);
        mapPhoto.put("selectIndex", position);
        Appl.photoDate = mapPhoto;
        Intent intent = new Intent(mContext, ViewPagerActivity.class);
        mContext.startActivity(intent);

    }


    class ViewHolder {
        public ViewHolder(View convertView) {
            imgView = (ImageView) convertView.findViewById(R.id.imgView);
        }

        /**
         * Looked up once per inflated view in the constructor above.
         */
        ImageView imgView;
    }

}
