/*
 * Shows a grid of invitable friends with a checkbox each, a select-all toggle and an invite
 * button. The view keeps its own copy of the friends and a list of selected tokens. Checkbox
 * clicks, select-all and the reset after acceptance keep these tokens in step with the adapter's
 * selection flags. Invite hands the tokens to the listener.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.facebook.social.adapter.CommonViewHolder;
import com.lanrato.riversdk.core.facebook.social.adapter.FriendsListAdapter;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.util.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InviteFriendView extends BaseView {
	private CheckedTextView mCheckTextView;
	private Button mInviteButton;
	private TextView mTvFirendsEmpty;
	private GridView mGvInviteFriList;
	private FriendsListAdapter mAdapter;
	private List<Friend> mFriendList = new ArrayList<Friend>();
	private List<String> inviteFriendsToken = new ArrayList<String>();

	private Activity mActivity;
	
	private InviteListener mListener;
	
	
	/**
	 * The friends are copied into this view's list before initView, because the adapter built
	 * there is bound to mFriendList.
	 */
	public InviteFriendView(Activity activity,List<Friend> friendsList,InviteListener listener) {
		super(activity);
		this.mActivity = activity;
		mFriendList.clear();
		mFriendList.addAll(friendsList);
		mListener = listener;
		initView();
	}
	
	/**
	 * Toggles select-all. Selecting marks at most the first 50 friends: with 80 friends, indices 0
	 * to 49 are set, and with 12 friends, all 12 are. Tokens are cleared first, so repeated
	 * toggles never duplicate entries.
	 */
	private void checkedAll(){
		inviteFriendsToken.clear();
		if(mCheckTextView.isChecked()){
			mCheckTextView.setChecked(false);
			inviteFriendsToken.clear();
			mAdapter.clearAllSelectedState();
		}else{
			mCheckTextView.setChecked(true);

			// select at most the first 50 friends
			int num = 50;
			if (mFriendList.size() < 50) {
				num = mFriendList.size();
			}
			for (int i = 0; i < num; i++) {
				inviteFriendsToken.add(mFriendList.get(i).getToken());
				mAdapter.setIsSelected(i, true);
			}
			
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void invite(){
		// The listener gets this view's own token list, not a copy, so that list changes when the
		// selection is later changed or cleared.
		if(inviteFriendsToken!=null&&inviteFriendsToken.size()>0&&mListener!=null){
			mListener.onInvite(inviteFriendsToken);
		}else{
			ToastUtil.toastByResName(mActivity, "i1_sdk_fb_social_toast_no_choose_friend");
		}
	}
	
	private void updateInvitableFriendsList(boolean isSelected ,String token){
		if(isSelected){
			inviteFriendsToken.add(token);
		}else{
			inviteFriendsToken.remove(token);
		}
	}

	private void updateEmptyTips(){
		if(mFriendList==null||mFriendList.size()==0){
			mGvInviteFriList.setVisibility(View.GONE);
			mTvFirendsEmpty.setVisibility(View.VISIBLE);
		}else{
			mGvInviteFriList.setVisibility(View.VISIBLE);
			mTvFirendsEmpty.setVisibility(View.GONE);
		}
	}
	
	public void initView() {
		View rootView = View.inflate(mActivity, ResourceUtils.getLayoutId(mActivity, "i1_sdk_fb_social_invite_friends_layout"), this);
		
		mGvInviteFriList = (GridView)rootView.findViewById(ResourceUtils.getResourceId(mActivity, "gw_invitable_firends"));
		mTvFirendsEmpty = (TextView)rootView.findViewById(ResourceUtils.getResourceId(mActivity, "tv_firends_empty"));
		
		// The adapter is built once. Each row's convert binds a name, an avatar and a checkbox to
		// that row's friend.
		if(mAdapter==null){
			mAdapter = new FriendsListAdapter(mActivity, mFriendList, ResourceUtils.getLayoutId(mActivity, "i1_sdk_fb_social_friends_item_view")){
				
				@Override
				public void convert(CommonViewHolder holder,final Friend item, final int position) {
					TextView tvName = (TextView)holder.findViewById(ResourceUtils.getResourceId(mActivity, "tv_friends_name"));
					ImageView ivPic = (ImageView)holder.findViewById(ResourceUtils.getResourceId(mActivity, "iv_friends_avtar"));
					ImageLoader.getInstance(mActivity).displayImage(item.getPicture(), ivPic);
					
					tvName.setText(item.getName());
					final int checkBoxId = ResourceUtils.getResourceId(mActivity, "cb_friends_selector");
					final CheckBox checkBox = (CheckBox)holder.findViewById(checkBoxId);
					// A recycled row restores its checkbox from the adapter's flag for this
					// position, not from the row's previous state.
					checkBox.setChecked(getIsSelected(position));
					checkBox.setTag(item);
					// The position is stored under the checkbox's resource id as key, so the click
					// handler reads the row as currently bound.
					checkBox.setTag(checkBoxId, position);
					checkBox.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
                            RiverDataMonitor.getInstance().trackViewClick(this, v);
							Friend friend = (Friend)v.getTag();
							int index = (Integer)v.getTag(checkBoxId);
							// The checkbox has already toggled when onClick runs, so isChecked
							// gives the new state.
							if(checkBox.isChecked()){
								updateInvitableFriendsList(true, friend.getToken());
								setIsSelected(index, true);
							}else{
								updateInvitableFriendsList(false, friend.getToken());
								setIsSelected(index, false);
							}
						}
					});
				}
			};
		}
		
		mGvInviteFriList.setAdapter(mAdapter);
		updateEmptyTips();
		mInviteButton = (Button)findViewById(ResourceUtils.getResourceId(mActivity, "btn_social_invite"));
		mCheckTextView = (CheckedTextView)findViewById(ResourceUtils.getResourceId(mActivity, "ctv_select_all"));
		mInviteButton.setOnClickListener(this);
		mCheckTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);
		// Clicks are routed by comparing the view with the two bound controls.
		if(v.equals(mInviteButton)){
			invite();
		}else if(v.equals(mCheckTextView)){
			checkedAll();
		}
	}
	
	/**
	 * Removes every friend whose token appears in accept_tokens, then clears the selected tokens,
	 * the adapter flags and the select-all box.
	 */
	public void update(List<String> accept_tokens){
		for(String token : accept_tokens){
			Iterator<Friend> it = mFriendList.iterator();
			while(it.hasNext()){
				Friend friend = it.next();
				if(token.equals(friend.getToken())){
					it.remove();
				}
			}
		}
		inviteFriendsToken.clear();
		mAdapter.clearAllSelectedState();
		mCheckTextView.setChecked(false);
		
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * A null or empty list is ignored, so this method cannot empty the grid. The selected tokens
	 * are left unchanged.
	 */
	public void updateData(List<Friend> friendList){
		if(friendList!=null&&friendList.size()>0){
			mFriendList.clear();
			mFriendList.addAll(friendList);
			updateEmptyTips();
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Receives the selected friend tokens when invite is pressed with at least one friend
	 * selected.
	 */
	public interface InviteListener{
		void onInvite(List<String> acceptTokens);
	}

}
