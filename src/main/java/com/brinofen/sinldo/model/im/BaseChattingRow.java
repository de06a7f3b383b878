/*
 * Shared base for chat list rows. buildChattingBaseData first decides whether the sender name view
 * is shown, then sets the avatar, then hands off to the subclass through buildChattingData. The
 * name is shown only in group chats whose user setting asks for on-screen names, and it is
 * resolved from the message's mobile number through the Global lookups, falling back to the raw
 * number. The avatar uses the signed-in user's id for messages with direction 4 and the sender's
 * number otherwise. A static helper sets the send-state icon, the progress bar and the resend
 * click target for direction 4 messages.
 */
package com.brinofen.sinldo.model.im;

import android.content.Context;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.model.BaseHolder;
import com.brinofen.sinldo.sqlite.UserSettingInfoStorage;
import com.brinofen.sinldo.ui.im.ChattingUI;
import com.brinofen.sinldo.ui.im.ViewHolderTag;
import com.brinofen.sinldo.ui.tools.CCPImageFactory;
import com.brinofen.sinldo.utils.Global;
import com.brinofen.sinldo.utils.LogUtil;
import com.brinofen.sinldo.utils.TextUtil;
import com.brinofen.sinldo.utils.UserData;

public abstract class BaseChattingRow implements IChattingRow {

	public static final String TAG = LogUtil.getLogUtilsTag(BaseChattingRow.class);
	/**
	 * Row type handed to the view holders that subclasses create.
	 */
	int mRowType = 0;

	public BaseChattingRow(int rowType) {
		this.mRowType = rowType;
	}

    protected boolean displayChattingName(ChattingUI context) {
        // Looks up the setting for the current conversation's username and reads it without a null
        // check, so a setting must exist for every conversation shown.
        String userStr = context.getAdapterForce(false).getUsername();
        UserSetting user = UserSettingInfoStorage.getInstance().getUserSetting(userStr);
        return user.onScreenName;
    }

    protected boolean isGroupChatrom(ChattingUI activity) {
        return activity.isGropChatroom();
    }

	/**
	 * 发送的消息根据发送状态更新状态图标和进度条，并绑定重发点击事件
	 */
	protected static void getMsgStateResId(int position, BaseHolder holder,
			IMessageDetail detail, View.OnClickListener resendMsg) {
		// Messages of any other direction leave the state icon, the progress bar and their click
		// target untouched.
		if (detail.getDirection() == 4) {
			switch (detail.getSendStatus()) {
			// States -1 and 3 touch only the progress bar, leaving the state icon as a recycled view
			// last set it.
			case -1:
				if (holder.getUploadProgressBar() != null) {
					holder.getUploadProgressBar().setVisibility(View.GONE);
				}
				break;

			case 0:
				// Status 0 shows the resend icon, status 1 hides both icon and bar, and status 2
				// swaps the icon for the progress bar.
				holder.getUploadState().setImageResource(R.drawable.msg_state_failed_resend);
				holder.getUploadState().setVisibility(View.VISIBLE);
				if (holder.getUploadProgressBar() != null) {
					holder.getUploadProgressBar().setVisibility(View.GONE);
				}

				break;
			case 1:
				holder.getUploadState().setImageResource(0);
				holder.getUploadState().setVisibility(View.GONE);
				if (holder.getUploadProgressBar() != null) {
					holder.getUploadProgressBar().setVisibility(View.GONE);
				}
				break;
			case 2:
				holder.getUploadState().setImageResource(0);
				holder.getUploadState().setVisibility(View.GONE);
				if (holder.getUploadProgressBar() != null) {
					holder.getUploadProgressBar().setVisibility(View.VISIBLE);
				}
				break;

			case 3:
				if (holder.getUploadProgressBar() != null) {
					holder.getUploadProgressBar().setVisibility(View.GONE);
				}
				break;
			default:
				LogUtil.d(TAG, "getMsgStateResId: not found this state");
				break;
			}
			// The tag and listener are attached for every status, unknown ones included, so the
			// click listener can read the detail and position back from the icon's tag.
			ViewHolderTag tag = ViewHolderTag.createTag(detail,
					4, position);
			holder.getUploadState().setTag(tag);
			holder.getUploadState().setOnClickListener(resendMsg);
		}
	}
	
	public void setChattingDisplayName(ChattingUI activity, BaseHolder baseHolder, IMessageDetail detail) {
        if (baseHolder.getChattingUser()!=null&&detail!=null) {

            // A missing number is filled from the message's user data under user_mobile and
            // written back to the detail, so later binds of the same detail skip this lookup.
            if (TextUtils.isEmpty(detail.getMobileNum())) {
            	detail.setMobileNum(UserData.getInstance().getResultByKey(detail.getUserData(), "user_mobile"));
            }

            if(!TextUtils.isEmpty(detail.getMobileNum())) {
                String name = Global.getDisplayName(detail.getMobileNum());

                // The second try maps the number through getPhoneNumberBySip; if that also gives
                // nothing, the raw number is shown, so an unknown number appears as itself.
                if (TextUtils.isEmpty(name)) {
                	String number = Global.getDisplayName(Global.getPhoneNumberBySip(detail.getMobileNum()));
					if (TextUtils.isEmpty(number)) {
						name = detail.getMobileNum();
                    } else {
						name = number;
					}
                }

                // Reached only with a non-empty number, so when none is found the name view keeps
                // whatever text and visibility it had.
                setDisplayName(baseHolder, name);
            }
        }
    }

	public static void setDisplayName(BaseHolder baseHolder, String displayName) {

		if (baseHolder != null && baseHolder.getChattingUser() != null) {
			if (TextUtils.isEmpty(displayName)) {
				baseHolder.getChattingUser().setVisibility(View.GONE);
			} else {
				baseHolder.getChattingUser().setText(displayName);
				baseHolder.getChattingUser().setVisibility(View.VISIBLE);
			}
		}

	}
	
	@Override
	public void buildChattingBaseData(Context context, BaseHolder baseHolder, IMessageDetail detail, int position) {
        // Every cast here requires the context to be a ChattingUI; any other context throws
        // ClassCastException.
        if (isGroupChatrom((ChattingUI) context)) {
            if (displayChattingName((ChattingUI) context)) {
                setChattingDisplayName((ChattingUI) context, baseHolder, detail);
            } else {
                if (baseHolder.getChattingUser() != null) {
                    baseHolder.getChattingUser().setVisibility(View.GONE);
                }
            }
        }else{
            if(baseHolder.getChattingUser() != null) {
                baseHolder.getChattingUser().setVisibility(View.GONE);
            }
        }
		setChattingPhoto((ChattingUI) context, baseHolder, detail);
		buildChattingData(context, baseHolder, detail, position);
	}

	public void setChattingPhoto(ChattingUI activity, BaseHolder baseHolder, IMessageDetail detail) {

        if (baseHolder.getChattingAvatar() != null &&detail !=null) {

            if(activity.getPhotoLoader()!=null) {
            	if (detail.getDirection() == 4) {
                    setPhoto(activity, baseHolder.getChattingAvatar(), Global.clientInfo().getUserid());
                }else {
                    setPhoto(activity, baseHolder.getChattingAvatar(), detail.getMobileNum());
                }
                
            }

        }

    }
	public void setPhoto(ChattingUI activity,ImageView imageView,String userid) {
		// An empty id in a one-to-one chat falls back to the conversation username; in a group
		// chat the empty id is passed on unchanged.
		if (TextUtils.isEmpty(userid)&&!TextUtil.isGroupContact(activity.getAdapterForce(false).mUsername)) {
			userid = activity.getAdapterForce(false).mUsername;
		}
		CCPImageFactory.getImage(imageView, userid);
    }
	
	protected abstract void buildChattingData(Context context, BaseHolder baseHolder, IMessageDetail detail, int position);
	
	public abstract boolean onCreateRowContextMenu(ContextMenu menu,
			View view, IMessageDetail detail);

}
