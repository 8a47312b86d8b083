/*
 * Backs the interaction feed list, where each row shows a teacher's answer with avatar, answer
 * image, time, question reference, recommendation text and like and comment counts. refresh fills
 * or appends to mDataList, and getView binds rows from it through a ViewHolder cached in each
 * row's tag. Tapping the answer image opens ImageDetailActivity and tapping the comment area opens
 * MessageDetailActivity. Tapping the like area records index, clickLikeTv and praiseNum, then asks
 * the fragment to like the answer. setPraiseSuc reuses those three fields to update the tapped
 * row, so it must follow a like click.
 */
package com.zenvaro.submithomeworkstudent.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvaro.submithomeworkstudent.R;
import com.zenvaro.submithomeworkstudent.bean.InterActionBean;
import com.zenvaro.submithomeworkstudent.ui.ImageDetailActivity;
import com.zenvaro.submithomeworkstudent.ui.interaction.InteractionFrag;
import com.zenvaro.submithomeworkstudent.ui.interaction.MessageDetailActivity;
import com.zenvaro.submithomeworkstudent.util.BitmapHelp;
import com.zenvaro.submithomeworkstudent.util.CustomToast;
import com.zenvaro.submithomeworkstudent.util.StringUtil;
import com.zenvaro.submithomeworkstudent.util.TimestampUtil;
import com.zenvaro.submithomeworkstudent.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 互动首页ListAdapter
 */
public class InteractionListAdapter extends BaseAdapter {

	/**
	 * Rows in display order. Only refresh clears or adds to it, while setPraiseSuc, refreshComment
	 * and refreshLikes change entries in place by position.
	 */
	private final List<InterActionBean.InterActionData> mDataList;
	private final Context mContext;
	private final InteractionFrag frag;
	/**
	 * Set by the like click to the first child of the tapped like layout and then written by
	 * setPraiseSuc; it stays null until a row's like area is tapped.
	 */
	public TextView clickLikeTv;// 点赞的TextView；用于点赞完成赞数的改变；
	/**
	 * Position parsed from the tapped like layout's tag; setPraiseSuc marks the entry at this
	 * position as praised.
	 */
	private int index;// 点赞完成时的list index
	/**
	 * Praise count captured at click time, 0 when the entry has no praise list; setPraiseSuc shows
	 * this value plus one.
	 */
	public int praiseNum;// 点赞个数
	BitmapUtils headIconBitmapUtils;// 头像网络加载
	BitmapUtils answerBitmapUtils;// 答案网络加载
	/**
	 * These icon drawables are loaded once and shared by all rows; getView and setPraiseSuc set
	 * their bounds before each use.
	 */
	private Drawable zanNormalDrawble;// 点赞-没有点赞-图标
	private Drawable zanClickDrawable;// 点赞-已经点赞-图标
	private Drawable commentNormalDrawble; // 评论-没有评论-图标
	private Drawable commentClickDrawble; // 评论-已经评论-图标

	public InteractionListAdapter(Context context, InteractionFrag frag) {
		mContext = context;
		this.frag = frag;
		mDataList = new ArrayList<InterActionBean.InterActionData>();
		headIconBitmapUtils = BitmapHelp.getHeadPortrait(mContext);
		answerBitmapUtils = BitmapHelp.getPhotoBitmap(mContext);
		zanNormalDrawble = mContext.getResources().getDrawable(R.drawable.interaction_zan_normal);
		zanClickDrawable = mContext.getResources().getDrawable(R.drawable.interaction_zan_icon);
		commentNormalDrawble = mContext.getResources().getDrawable(R.drawable.interaction_coment_normal);
		commentClickDrawble = mContext.getResources().getDrawable(R.drawable.interaction_conment_icon);
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are inflated and looked up only for a new row. A recycled row reuses the
		// holder stored in its tag, so every view below is rebound for the current position.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.interaction_list_item, null);
			holder = new ViewHolder();
			holder.teacherName = (TextView) convertView.findViewById(R.id.teacher_name);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.question = (TextView) convertView.findViewById(R.id.question);
			holder.recommand = (TextView) convertView.findViewById(R.id.recommand);
			holder.answer = (ImageView) convertView.findViewById(R.id.answer);
			holder.btnLike = (TextView) convertView.findViewById(R.id.btn_like);
			holder.btnComment = (TextView) convertView.findViewById(R.id.btn_comment);
			holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.comment_layout);
			holder.likeLayout = (LinearLayout) convertView.findViewById(R.id.like_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final InterActionBean.InterActionData interActionItem = mDataList.get(position);
		// 设置头像
		headIconBitmapUtils.display(holder.avatar, interActionItem.getPortrait());
		// 设置答案图片
		answerBitmapUtils.display(holder.answer, interActionItem.getAnswer());
		// The click handler reads the image URL back from this tag when it builds the
		// ImageDetailActivity intent.
		holder.answer.setTag(interActionItem.getAnswer());
		holder.answer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent imgIntent = new Intent(mContext, ImageDetailActivity.class);
				imgIntent.putExtra("IMAGE_URL", (String) v.getTag());
				imgIntent.putExtra("from_interaction", true);
				imgIntent.putExtra("answerId", interActionItem.getAnswerId());
				mContext.startActivity(imgIntent);
			}
		});
		holder.teacherName.setText(interActionItem.getUserName());
		holder.time.setText(TimestampUtil.formatDateToHHMM(interActionItem.getCreatedTime()));
		holder.recommand.setText(interActionItem.getRecommendText());
		// Subjective items cite workbook, page and problem, e.g. workbook W, page 12, problem 5
		// gives 《W》12页第5题; other types show 《W》 followed only by the problem value.
		if ("subjective".equals(interActionItem.getType())) {
			holder.question.setText("《" + interActionItem.getWorkbook() 
					+ "》" + interActionItem.getPage() +"页" +"第"+interActionItem.getProblem()+"题");
		} else {
			holder.question.setText("《" + interActionItem.getWorkbook()
					+ "》" + interActionItem.getProblem());
		}

		// A count shows only when StringUtil.notEmpty accepts the praise list and the list has
		// elements, e.g. three praises show 3; otherwise the label 赞 appears.
		if (!StringUtil.notEmpty(interActionItem.getPraises()) || interActionItem.getPraises().size() == 0) {
			holder.btnLike.setText("赞");
		} else {
			holder.btnLike.setText(interActionItem.getPraises().size() + "");
		}

        // setCompoundDrawables draws with the drawable's current bounds, so bounds are set to the
        // minimum size first. A getIsPraise value of 0 picks the normal icon, and any other value
        // picks the liked one.
        if (interActionItem.getIsPraise() == 0) {
            zanNormalDrawble.setBounds(0, 0, zanNormalDrawble.getMinimumWidth(), zanNormalDrawble.getMinimumHeight());
            holder.btnLike.setCompoundDrawables(zanNormalDrawble, null, null, null);
        } else {
            zanClickDrawable.setBounds(0, 0, zanClickDrawable.getMinimumWidth(), zanClickDrawable.getMinimumHeight());
            holder.btnLike.setCompoundDrawables(zanClickDrawable, null, null, null);
        }

        // Comments follow the same pattern: isCommented 0 shows the normal comment icon, and any
        // other value shows the commented one.
        if (interActionItem.isCommented == 0) {
            commentNormalDrawble.setBounds(0, 0, commentNormalDrawble.getMinimumWidth(), commentNormalDrawble.getMinimumHeight());
            holder.btnComment.setCompoundDrawables(commentNormalDrawble, null, null, null);
        } else {
            commentClickDrawble.setBounds(0, 0, commentClickDrawble.getMinimumWidth(), commentClickDrawble.getMinimumHeight());
            holder.btnComment.setCompoundDrawables(commentClickDrawble, null, null, null);
        }

        if (!StringUtil.notEmpty(interActionItem.getComments()) || interActionItem.getComments().size() == 0) {
            holder.btnComment.setText("评论");
        } else {
            holder.btnComment.setText(interActionItem.getComments().size() + "");
        }

		// The position goes into the tag so the handler can parse it back into index for
		// setPraiseSuc.
		holder.likeLayout.setTag(position);
		holder.likeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				index = Integer.parseInt(v.getTag().toString());
				// The like TextView is taken as the layout's first child, and setPraiseSuc updates
				// it directly instead of rebinding the row.
				clickLikeTv = (TextView) ((LinearLayout) v).getChildAt(0);
				praiseNum = interActionItem.getPraises() == null ? 0 : interActionItem.getPraises().size();
				// Only an entry not yet praised triggers the fragment's like request; otherwise a
				// toast says it was already liked.
				if (interActionItem.getIsPraise() == 0) {
					frag.doLike(v, interActionItem.getAnswerId());
				} else {
					CustomToast.showToast(mContext, R.string.liked_already, Toast.LENGTH_SHORT);
				}

			}
		});

		holder.btnComment.setTag(position);
		holder.commentLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MessageDetailActivity.class);
				intent.putExtra("answerId", interActionItem.getAnswerId());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * 点赞后设置赞显示数量
	 */
	public void setPraiseSuc(List<InterActionBean.InterActionData.Praises> list) {
		// Updates the tapped row in place with the liked icon and the count captured at click time
		// plus one, e.g. a praiseNum of 4 shows 5. It then stores the praised flag and the new
		// list on the entry at index, so later binding shows that list's size.
		zanClickDrawable.setBounds(0, 0, zanClickDrawable.getMinimumWidth(), zanClickDrawable.getMinimumHeight());
		clickLikeTv.setCompoundDrawables(zanClickDrawable, null, null, null);
		clickLikeTv.setText(String.valueOf(praiseNum + 1));
		mDataList.get(index).setIsPraise(1);
		mDataList.get(index).setPraises(list);
	}

	static class ViewHolder {
		TextView teacherName;
		ImageView avatar;
		TextView time;
		TextView question;
		TextView recommand;
		ImageView answer;
		TextView btnLike;
		TextView btnComment;
		LinearLayout commentLayout;
		LinearLayout likeLayout;
	}

	/**
	 * When isRefresh is true the contents are replaced, and when it is false a further page is
	 * appended. A null or empty list adds nothing, but observers are still notified, so a refresh
	 * with no data empties the list.
	 */
	public void refresh(List<InterActionBean.InterActionData> lists, boolean isRefresh) {
		if (isRefresh) {
			mDataList.clear();
		}
		if (lists != null && lists.size() > 0) {
			mDataList.addAll(lists);
		}
		notifyDataSetChanged();
	}

	/**
	 * Replaces an entry's comment list without notifying observers, so visible rows keep their old
	 * counts until they are bound again.
	 */
	public void refreshComment(int position, List<InterActionBean.InterActionData.Comments> list) {
		mDataList.get(position).setComments(list);
	}

	/**
	 * Works like refreshComment, but for the praise list; it also does not notify observers.
	 */
	public void refreshLikes(int position, List<InterActionBean.InterActionData.Praises> list) {
		mDataList.get(position).setPraises(list);
	}
}
