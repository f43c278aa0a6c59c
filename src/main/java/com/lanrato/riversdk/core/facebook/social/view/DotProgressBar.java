/*
 * Draws a progress bar whose rewards sit at fixed milestone counts. It has a fill bar sized to the
 * current count over the last milestone, one dot per milestone, a marker at the current count and
 * a count label. All placement waits for a pre-draw callback so that child widths are known. The
 * current count must be stored before that callback runs.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;

import java.util.List;

/**
 * 此进度条是带有粗圆点的进度条，主要是适用于奖励只在固定的节点上出现，而不是像其他进度条递增且没有一定节点。
 */
public class DotProgressBar extends RelativeLayout {

	private ImageView loadingView;
	private ImageView loadingViewBg;
	private ImageView reachView;
	private TextView reachText;
	private ImageView currentView;
	private RelativeLayout progressBarContainer;
	private Context mContext;
	private List<Double> mNumList;
	private double mCurrentCount;
	
	/**
	 * Unlike the attribute constructor, this one inflates nothing and leaves the child view fields
	 * null.
	 */
	public DotProgressBar(Context context) {
		super(context);
		mContext = context;
	}
	
	public DotProgressBar(Context context,AttributeSet attrs){
		super(context,attrs);
		mContext = context;
		setWillNotDraw(false);
		LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(mContext, "i1_sdk_fb_social_dot_progress_view"), this);
		initViewElement(context);
	}
	
	private void initViewElement(final Context context) {
		loadingView = (ImageView)findViewById(ResourceUtils.getResourceId(context, "iv_loading"));
		loadingViewBg = (ImageView)findViewById(ResourceUtils.getResourceId(context, "iv_loading_bg"));
		currentView = (ImageView)findViewById(ResourceUtils.getResourceId(context, "iv_current"));
		reachView = (ImageView)findViewById(ResourceUtils.getResourceId(context, "iv_hover"));
		reachText = (TextView)findViewById(ResourceUtils.getResourceId(context, "tv_reach_text"));
		progressBarContainer = (RelativeLayout)findViewById(ResourceUtils.getResourceId(context, "rl_container"));
	}
	
	/**
	 * 更新进度条UI
	 */
	private void updateProgressBarView(){
		// Widths are zero until layout, so the calculation runs in a one-shot pre-draw listener.
		final ViewTreeObserver viewTreeObserver =loadingView.getViewTreeObserver();
		
		viewTreeObserver.addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener(){

					@Override
					public boolean onPreDraw() {
						if(mNumList!=null && mNumList.isEmpty()){
							loadingView.getViewTreeObserver().removeOnPreDrawListener(this);
						}else if(mNumList!=null){
							//带圆点的进度条总宽度
							int totalWidth = loadingViewBg.getWidth();
							//达到的圆点宽度
							int reachWidth = reachView.getWidth();
							//当前所在点宽度
							int currWidth = currentView.getWidth();
							//达到数字的文本宽度
							int reachTextWidth = reachText.getWidth();
							//最大限值，即最后那个奖励所需的人数
							double maxNum = mNumList.get(mNumList.size()-1);
							//到达比率
							double reachRatio = mCurrentCount/maxNum;
							// The last list entry is taken as the maximum. Example: width 400,
							// milestones 5, 10, 20 and count 10 give a ratio of 0.5 and a fill
							// width of 200.
							ViewGroup.LayoutParams loadingParams = loadingView.getLayoutParams();
							double reachRatioWidth = totalWidth*reachRatio;
							loadingParams.width = (int)(reachRatioWidth);
							
							loadingView.setLayoutParams(loadingParams);
							loadingView.setVisibility(View.VISIBLE);

							reachText.setText((int)mCurrentCount+"人");
							
							// The label is centred on the fill end but pinned to the right edge if
							// half its width would overrun. With width 400, fill 380 and a 60-wide
							// label, 380+30 ≥ 400, so x is 340.
							if((reachRatioWidth+(reachTextWidth/2))>=totalWidth){
								reachText.setX(totalWidth-reachTextWidth);
							}else{
								reachText.setX((int)(reachRatioWidth)-(reachTextWidth/2));
							}
							boolean isShowCurrentView = false;
							
							for(Double num : mNumList){
								// Dots use maxNum+1 as the denominator. With width 400 and
								// milestones 5, 10, 20, x is 95, 190 and 380, each minus half the
								// reached-dot width.
								double numRatio = num/(maxNum+1);
								ImageView imageView = new ImageView(mContext);
								// A milestone below the count gets the reached image and one above
								// it gets the unreached image. One equal to the count gets the
								// reached image and also enables the current marker.
								if(num<mCurrentCount){
									imageView.setImageResource(ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_progressbar_dot_hover"));
								}else if(num>mCurrentCount){
									imageView.setImageResource(
											ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_progressbar_dot_unreach"));
								}else if(num.doubleValue()==mCurrentCount){
									imageView.setImageResource(ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_progressbar_dot_hover"));
									isShowCurrentView = true;
								}
								RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
								params.addRule(CENTER_VERTICAL);
								imageView.setLayoutParams(params);
								imageView.setX((int)(numRatio*totalWidth)-reachWidth/2);
								// Each dot is inserted at child index 3, ahead of dots added
								// earlier, so the container's first three children draw beneath
								// all dots.
								progressBarContainer.addView(imageView,3);
								
							}
							// A zero count hides the marker and the label. Otherwise the marker
							// uses the same maxNum+1 scale as the dots and shows only on an exact
							// milestone.
							if(mCurrentCount==0){
								currentView.setVisibility(View.INVISIBLE);
								reachText.setVisibility(View.INVISIBLE);
							}else{
								double reachNumRatio = mCurrentCount/(maxNum+1);
								currentView.setX((int)(totalWidth*reachNumRatio)-currWidth/2);
								if(isShowCurrentView){
									currentView.setVisibility(View.VISIBLE);
								}else{
									currentView.setVisibility(View.GONE);
								}
							}
							
							loadingView.getViewTreeObserver().removeOnPreDrawListener(this);
						}
						// Returning false cancels this draw pass, so it is redone with the new
						// sizes.
						return false;
					}
				}
			);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		loadingViewBg.getWidth();
	}

	public void setAwardNumList(List<Double> awardNumList) {
		this.mNumList = awardNumList;
		updateProgressBarView();
		
	}

	/**
	 * This only stores the value. It takes effect when the pending pre-draw listener runs.
	 */
	public void setCurrentInvitedNum(int num) {
		this.mCurrentCount = num;
	}
}
