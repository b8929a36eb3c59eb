/*
 * Fills each row of a notice list with a title and a publish time, inflating item_description only
 * when the list offers no recycled row. The publish time is read as epoch seconds, converted to
 * milliseconds, formatted as month, day, hour and minute, and stripped of leading zeros. A row
 * whose item is null is returned without its text being set.
 */
package jp.co.drasavik.community_app.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jp.co.drasavik.community_app.android.R;
import jp.co.drasavik.community_app.android.models.data.OshiraseOfYoursListViewData;

public class OshiraseListAdapter extends ArrayAdapter<OshiraseOfYoursListViewData> {

    /**
     * These hold only the views of the row most recently bound, since every getView call
     * overwrites them.
     */
    private TextView mTitle;
    private TextView mDate;
    private LayoutInflater mInflater;

    public OshiraseListAdapter(Context context, List<OshiraseOfYoursListViewData> dataList) {
        super(context, 0, dataList);
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // 特定の行(position)のビュー
        View rowView = convertView;

        // A recycled row keeps its old text until it is set again below.
        if (null == rowView) {
            rowView = mInflater.inflate(R.layout.item_description, null);
        }

        OshiraseOfYoursListViewData oshiraseOfYoursListViewData = getItem(position);
        if (oshiraseOfYoursListViewData != null) {
            String title = oshiraseOfYoursListViewData.getmTitle();
            // A null or non-numeric pub date makes Long.parseLong throw NumberFormatException.
            String pubDate = oshiraseOfYoursListViewData.getmPubDate();
            // The pub date is a decimal string of epoch seconds, as the notice request hands it.
            long updDate = Long.parseLong(pubDate);
            // Date takes milliseconds, so "1600000000" seconds becomes 1600000000000.
            Date updateDate = new Date(updDate*1000);
            // The pattern uses the device's default time zone and locale.
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日H時mm分");
            // Only zeros at the very start are removed, so "03月05日..." becomes "3月05日..." while
            // the day keeps its zero.
            String date = sdf.format(updateDate).replaceFirst("^0+","");

            mTitle = (TextView) rowView.findViewById(R.id.item_detail_title);
            mTitle.setText(title);

            mDate = (TextView) rowView.findViewById(R.id.item_detail_date);
            mDate.setText(date);
        }

        return rowView;
    }

}
