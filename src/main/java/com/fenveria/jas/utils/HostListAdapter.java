/*
 * Feeds a list of host maps into row views built from host_item. Each row shows a round image
 * loaded from the local path in hostImg, the hostname text and a select marker shown when issel is
 * "1". Each row also has a right-hand area of fixed width whose clicks go to a registered listener
 * with the row position, but only while HostListActivity.isEdit is true.
 */
package com.fenveria.jas.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenveria.jas.HostListActivity;
import com.fenveria.jas.R;

import java.util.List;
import java.util.Map;

public class HostListAdapter extends BaseAdapter {

    private Context context;

    private List<Map<String, Object>> data;
    /**
     * Width in pixels for each row's right-hand area, used as the LayoutParams width.
     */
    private int mRightWidth = 0;

    private onRightItemClickListener mListener = null;


    public HostListAdapter(Context context, List<Map<String, Object>> data, int rightWidth) {
        this.context = context;
        this.data = data;
        this.mRightWidth = rightWidth;

    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Rewritten on every getView call, so it only points at the holder of the last row built.
     */
    private ViewHolder viewHolder;


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated on each call and convertView is not reused, so every row gets its
        // own holder as tag.
        View view = View.inflate(context, R.layout.host_item, null);

        viewHolder = new ViewHolder();

        viewHolder.item_left = (RelativeLayout) view.findViewById(R.id.item_left);
        viewHolder.item_right = (RelativeLayout) view.findViewById(R.id.item_right);

        viewHolder.list_host_img = (CircleImg) view.findViewById(R.id.host_list_host_img);
        viewHolder.list_lable = (TextView) view.findViewById(R.id.host_list_lable);
        viewHolder.list_select_img = (ImageView) view.findViewById(R.id.host_list_select);
        viewHolder.item_right_txt = (TextView) view.findViewById(R.id.item_right_txt);
        //设置宽

        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        viewHolder.item_left.setLayoutParams(lp1);

        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.FILL_PARENT);
        viewHolder.item_right.setLayoutParams(lp2);


        view.setTag(viewHolder);

        Map<String, Object> map = data.get(position);
        // Each map needs non-null hostImg, hostname and issel values, since toString is called on
        // each.
        String url = map.get("hostImg").toString();
        Bitmap b = getLoacalBitmap(url);
        viewHolder.list_host_img.setImageBitmap(b);
        viewHolder.list_lable.setText(map.get("hostname").toString());
        viewHolder.list_select_img.setBackgroundResource(R.drawable.host_list_select);
        // For any other issel value the marker keeps the visibility set in the layout.
        if(map.get("issel").toString().equals("1")){
            viewHolder.list_select_img.setVisibility(View.VISIBLE);
        }
        viewHolder.item_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mListener != null ) {
                    // isEdit is read when the click happens, not when the row is built.
                    if (HostListActivity.isEdit) {
                        mListener.onRightItemClick(v, position);
                    }

                }

            }
        });


        return view;
    }

    class ViewHolder {
        RelativeLayout item_left;
        RelativeLayout item_right;
        public CircleImg list_host_img;
        public TextView list_lable;
        public ImageView list_del_img;
        public ImageView list_select_img;
        TextView item_right_txt;

    }

    /**
     * 加载本地图片
     */
    public Bitmap getLoacalBitmap(String url) {
        return FileUtil.getLoacalBitmap(url);
    }

    public void setOnRightItemClickListener(onRightItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Receives the clicked view and the row position from the right-hand area.
     */
    public interface onRightItemClickListener {
        void onRightItemClick(View v, int position);
    }

}
