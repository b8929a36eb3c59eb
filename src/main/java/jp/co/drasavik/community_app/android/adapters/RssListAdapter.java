/*
 * Fills each row of an RSS list with a title and a creation time, inflating item_description_rss
 * only when the list offers no recycled row. Both strings are shown exactly as stored, with no
 * formatting. Rows are read from the list reference kept by the constructor, which is the same
 * list handed to the superclass.
 */
package jp.co.drasavik.community_app.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.drasavik.community_app.android.R;
import jp.co.drasavik.community_app.android.models.data.RssData;

public class RssListAdapter extends ArrayAdapter<RssData> {

    private String TAG = RssListAdapter.class.getSimpleName();
    /**
     * These hold only the views of the row most recently bound, since every getView call
     * overwrites them.
     */
    private TextView mTitle;
    private TextView mDate;
    private LayoutInflater mInflater;
    private List<RssData> mRssDataList;

    public RssListAdapter(Context context, List<RssData> dataList) {
        super(context, 0, dataList);


        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getView indexes this reference, so changes to the caller's list show up on the next
        // redraw.
        this.mRssDataList = dataList;
    }

    /**
     * These three overrides only delegate and change no behaviour.
     */
    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public RssData getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 特定の行(position)のビュー
        View rowView = convertView;

        if (null == rowView) {
            rowView = mInflater.inflate(R.layout.item_description_rss, null);
        }

        // A position outside the list throws IndexOutOfBoundsException.
        String title = this.mRssDataList.get(position).getmTitleOfRss();

        mTitle = (TextView) rowView.findViewById(R.id.item_detail_title_rss);
        mTitle.setText(title);

        // The creation time is shown as it arrives, unlike the notice adapter, which parses and
        // formats its dates.
        String date = this.mRssDataList.get(position).getmTimeOfCreate();

        mDate = (TextView) rowView.findViewById(R.id.item_detail_date_rss);
        mDate.setText(date);

        return rowView;
    }

}
