/*
 * Renders a List<ChatMsgEntity> as chat rows built in code. Each row is a vertical LinearLayout
 * with a centred grey date line and a text bubble. getView creates the row and ViewHolder only
 * when there is nothing to recycle. Every call then rebinds the date, text, colour and left/right
 * gravity, because a recycled row may have shown a message from the other side. The list is held
 * by reference, so changes to it appear after the adapter is notified.
 */
package com.briverex.nhzwt.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 在线交流消息列表：收到的消息靠左、灰色底，自己发的消息靠右、蓝色底，上方显示时间。
 */
public class ChatMsgViewAdapter extends BaseAdapter {
	private Context context;
	private List<ChatMsgEntity> list;

	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			float density = context.getResources().getDisplayMetrics().density;
			// Sizes are in dp scaled by density. At density 2, pad is 16px, with 8px above and
			// below the row, and the bubble's maximum width is 480px.
			int pad = (int) (8 * density);
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			row.setPadding(pad, pad / 2, pad, pad / 2);
			holder.tv_date = new TextView(context);
			holder.tv_date.setTextSize(12);
			holder.tv_date.setTextColor(Color.GRAY);
			holder.tv_date.setGravity(Gravity.CENTER_HORIZONTAL);
			row.addView(holder.tv_date, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			holder.tv_text = new TextView(context);
			holder.tv_text.setPadding(pad, pad, pad, pad);
			holder.tv_text.setMaxWidth((int) (240 * density));
			row.addView(holder.tv_text, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ChatMsgEntity entity = list.get(position);
		boolean received = entity.getMsgType();
		// Received messages sit on the left and sent ones on the right, set through the bubble's
		// layout gravity inside the row.
		int side = received ? Gravity.LEFT : Gravity.RIGHT;
		holder.tv_date.setText(entity.getDate());
		holder.tv_text.setText(entity.getText());
		holder.tv_text.setBackgroundColor(received ? Color.rgb(230, 230, 230)
				: Color.rgb(160, 200, 250));
		((LinearLayout.LayoutParams) holder.tv_text.getLayoutParams()).gravity = side;
		// The gravity is changed on the existing LayoutParams object rather than passed to
		// setLayoutParams, so a layout pass is requested explicitly to apply it.
		holder.tv_text.requestLayout();
		return convertView;
	}

	static class ViewHolder {
		TextView tv_date;
		TextView tv_text;
	}
}
