/*
 * Builds and shows the main popup menu: a profile header row followed by entries built by
 * createMenu. tryShow refills the entry map and row count before handing off to the base class,
 * which takes its adapter from buildMenuAdapter. The adapter reads that map and count, so tryShow
 * must run before the list is drawn. Clicks are dispatched by list position to CCPAppManager
 * screens or to the share panel, then passed to the base handler.
 */
package com.brinofen.sinldo.ui.plugin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.model.ClientAuthInfo;
import com.brinofen.sinldo.ui.CCPAppManager;
import com.brinofen.sinldo.ui.plugin.MenuKey.MainMenuKey;
import com.brinofen.sinldo.ui.plugin.menu.MainSubMenu;
import com.brinofen.sinldo.ui.tools.SubMenuHelperBase;
import com.brinofen.sinldo.utils.Global;
import com.brinofen.sinldo.utils.LogUtil;
import com.milaren.share.ShareUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;

public class MainSubMenuHelper extends SubMenuHelperBase {
    /**
     * Row count reported by the adapter: the number of map entries plus one for the header row,
     * set in tryShow.
     */
    private int mMainMenuCount;
    private MainSubMenuAdapter mSubMenuAdapter;
    /**
     * Entries keyed by MainMenuKey value; getView looks them up by list position, so a key equals
     * the position of its row.
     */
    private Map<Integer, MainSubMenu> mMainMenuMaps = new HashMap<Integer, MainSubMenu>();
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private PlusMenaDataManager mPlusMenaDataManager;

    /**
     * The activity is kept as both Context and inflater source; shareContent later casts it back
     * to Activity.
     */
    public MainSubMenuHelper(ActionBarActivity context) {
        super(context);
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.enableStatuBar();
        mPlusMenaDataManager = PlusMenaDataManager.getInstance();
    }

    /**
     * Built lazily and reused, so repeated calls hand the base class the same adapter instance.
     */
    @Override
    protected BaseAdapter buildMenuAdapter() {
        if (mSubMenuAdapter == null) {
            mSubMenuAdapter = new MainSubMenuAdapter();
        }
        return mSubMenuAdapter;
    }

    /**
     * Returns null for any action outside the listed keys. Titles come from string resources, with
     * an empty description and -1 as the icon, which getView treats as "no icon".
     */
    public static MainSubMenu createMenu(int action) {
        Context context = CCPAppManager.getContext();
        MainSubMenu submenu = null;
        switch (action) {
        case MainMenuKey.SHOW_SHARE:
            submenu = new MainSubMenu(
                    context.getString(R.string.menu_item_show_sharp), "",
                    -1, action);
            break;
        case MainMenuKey.FEEDBACK_PANEL:
            submenu = new MainSubMenu(
                    context.getString(R.string.menu_item_feedback), "", -1,
                    action);
            break;
        case MainMenuKey.SETTING:
            submenu = new MainSubMenu(
                    context.getString(R.string.circle_info_setting), "", -1,
                    action);
            break;
        case MainMenuKey.PERSION_CENTER:
            submenu = new MainSubMenu(
                    context.getString(R.string.main_more), "", -1, action);
            break;
        case MainMenuKey.MY_GROUPS:
            submenu = new MainSubMenu(
                    context.getString(R.string.menu_item_mygroup), "", -1, action);
            break;
        case MainMenuKey.ENTERPRISE_DEPT:
            submenu = new MainSubMenu(
                    context.getString(R.string.enb_contact), "", -1);
            break;
        }
        return submenu;
    }

    public boolean showNewTips() {
        return mPlusMenaDataManager.showNewTips();
    }

    @Override
    public boolean tryShow() {
        if (mMainMenuMaps == null) {
            mMainMenuMaps = new HashMap<Integer, MainSubMenu>();
        }
        // Clearing first keeps entries from an earlier call out of the new count.
        mMainMenuMaps.clear();
        mMainMenuMaps.put(MainMenuKey.FEEDBACK_PANEL, MainSubMenuHelper.createMenu(MainMenuKey.FEEDBACK_PANEL));
        mMainMenuMaps.put(MainMenuKey.SHOW_SHARE, MainSubMenuHelper.createMenu(MainMenuKey.SHOW_SHARE));
        mMainMenuMaps.put(MainMenuKey.SETTING, MainSubMenuHelper.createMenu(MainMenuKey.SETTING));
        
        // A fresh SETTING entry replaces the one stored just above under the same key, so the map
        // still holds three entries. This entry has the dot off and the "new" tip tied to
        // versionUpdate().
        MainSubMenu mainSubMenu = MainSubMenuHelper.createMenu(MainMenuKey.SETTING);
        mainSubMenu.setShowDot(false);
        mainSubMenu.setShowNew(mPlusMenaDataManager.versionUpdate());
        mMainMenuMaps.put(MainMenuKey.SETTING, mainSubMenu);
        
        // one extra row for the profile header at position 0
        mMainMenuCount = mMainMenuMaps.size() + 1;
        // With three entries, mMainMenuCount is 4: the header at position 0 and rows at positions
        // 1 to 3.
        return super.tryShow();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Position 0 is the header and opens personal info. Positions 1 to 3 match FEEDBACK_PANEL,
        // SHOW_SHARE and SETTING by key value. Cases 4 to 6 can only be hit when the count exceeds
        // 4.
        switch (position) {
        case 0:
            CCPAppManager.doViewSettingsPersonalInfoUI(mContext);
            break;
        case 1:
            CCPAppManager.doFeedbackView(mContext);// 意见反馈
            break;
        case 2:
            shareContent();
            break;
        case 3:
            CCPAppManager.doViewSettingUI(mContext);
            break;
        case 4:
           CCPAppManager.doPersionViewAction(mContext);
            break;
        case 5:
            CCPAppManager.doGroupChatAction(mContext, 0);
            break;
        case 6:
        	//企业通讯录入口
        	CCPAppManager.doViewSubEnterprse(mContext,0);
            break;
        }
        // The base handler runs after the screen action, whatever the position.
        super.onItemClick(parent, view, position, id);
    }

    private class MainSubMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMainMenuCount;
        }

        @Override
        public Object getItem(int position) {
            // Returns null, so callers cannot fetch a MainSubMenu through the adapter; rows are
            // resolved through mMainMenuMaps.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            View item = null;
            // The header is built fresh on every call and never recycled. This code gives it no
            // tag, so the tag check below keeps it from being reused as an item row.
            if (position == 0) {
                return getPopmenuProfile(parent);
            } else if (convertView != null && convertView.getTag() != null) {
                item = convertView;
                mViewHolder = (ViewHolder) item.getTag();
            } else {
                item = mLayoutInflater.inflate(R.layout.ccp_submenu_item,
                        parent, false);
                mViewHolder = new ViewHolder();
                mViewHolder.mTitle = (TextView) item.findViewById(R.id.title);
                mViewHolder.mNewTips = (TextView) item
                        .findViewById(R.id.new_tips);
                mViewHolder.mUnreadCount = (TextView) item
                        .findViewById(R.id.unread_count);
                mViewHolder.mIcon = (ImageView) item.findViewById(R.id.icon);
                mViewHolder.mNewDot = (ImageView) item
                        .findViewById(R.id.new_dot);
                item.setTag(mViewHolder);
            }

            // Position p reads key p. For example, position 2 gives SHOW_SHARE and position 3
            // gives SETTING. If no entry exists, the row's fields are left as the recycled view
            // had them.
            MainSubMenu submenu = mMainMenuMaps.get(position);
            if (submenu != null) {
                LogUtil.d(TAG, "tryShow menuid "+submenu.getTitle());
                // A positive icon id shows the icon; the -1 used by createMenu hides it.
                if (submenu.getIcon() > 0) {
                    mViewHolder.mIcon.setImageResource(submenu.getIcon());
                    mViewHolder.mIcon.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.mIcon.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(submenu.getDesc())) {
                    mViewHolder.mIcon.setContentDescription(submenu.getDesc());
                }

                mViewHolder.mTitle.setText(submenu.getTitle());

                if (submenu.isShowNew()) {
                    mViewHolder.mNewTips.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.mNewTips.setVisibility(View.GONE);
                }

                if (submenu.isShowDot()) {
                    mViewHolder.mNewDot.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.mNewDot.setVisibility(View.GONE);
                }

                // Zero or negative counts hide the badge. 99 and above shows the capped resource
                // string; for example, 120 shows the capped text and 5 shows "5".
                if (submenu.getUnreadCount() <= 0) {
                    mViewHolder.mUnreadCount.setVisibility(View.GONE);
                } else {
                    mViewHolder.mUnreadCount.setVisibility(View.VISIBLE);
                    if (submenu.getUnreadCount() >= 99) {
                        mViewHolder.mUnreadCount
                                .setText(mContext.getResources().getString(
                                        R.string.unread_count_overt_100));
                    } else {
                        mViewHolder.mUnreadCount.setText(String.valueOf(submenu
                                .getUnreadCount()));
                    }
                }

            }

            // Only the last row, position 3 when the count is 4, gets the background without a
            // divider.
            if (getCount() - 1 == position) {
                item.setBackgroundResource(R.drawable.submenu_item_selector_no_divider);
            } else {
                item.setBackgroundResource(R.drawable.submenu_item_selector);
            }

            return item;
        }

        class ViewHolder {
            TextView mTitle;
            ImageView mIcon;
            ImageView mNewDot;
            ImageView mAvatar;

            TextView mNewTips;
            TextView mUnreadCount;
        }

        private Bitmap mBitmap;

        /**
         * Fills the header from Global.clientInfo(): the user id always, and the nickname with its
         * label only when the display name is non-empty. With no client info, the name views keep
         * their layout defaults. The avatar uses the stored self photo, or a gray placeholder when
         * none exists.
         */
        private View getPopmenuProfile(ViewGroup parent) {
            View headerView = mLayoutInflater.inflate(
                    R.layout.setting_popmenu_profile, parent, false);
            ImageView avatar = (ImageView) headerView
                    .findViewById(R.id.avatar);
            TextView innerName = (TextView) headerView
                    .findViewById(R.id.username_word);
            TextView txtName = (TextView) headerView
                    .findViewById(R.id.username);
            TextView clientName = (TextView) headerView
                    .findViewById(R.id.nickname);
            ClientAuthInfo clientInfo = Global.clientInfo();
            if (clientInfo != null) {
                txtName.setText(clientInfo.getUserid());

                String nickName = Global.getDisplayName(clientInfo.getUserid());
                if (!TextUtils.isEmpty(nickName)) {
                    clientName.setText(nickName);
                    innerName.setVisibility(View.VISIBLE);
                    clientName.setVisibility(View.VISIBLE);
                } else {
                    innerName.setVisibility(View.GONE);
                    clientName.setVisibility(View.GONE);
                }


            }
            Bitmap selfBitmap = Global.getSelfPhoto();
            if (selfBitmap != null) {
                avatar.setImageBitmap(selfBitmap);
                avatar
                        .setContentDescription(mContext
                                .getString(R.string.avatar_desc));
            } else {
                avatar.setImageResource(R.drawable.icon_touxiang_persion_gray);
            }

            return headerView;
        }
    }

    private boolean isShowNew;

    /**
     * Configures one share controller, then opens the panel. Every setter runs before openShare,
     * so the panel sees the shared text, the Renren site link, an image linked to the share URL,
     * QQ-specific content, and a separate SMS text. The Activity cast holds because the
     * constructor only accepts an ActionBarActivity.
     */
    private void shareContent() {
        UMSocialService controller = ShareUtil.getShareController((Activity) mContext);
        String shareContent = mContext.getString(R.string.share_content);
        controller.setShareContent(shareContent);

        controller.setAppWebSite(SHARE_MEDIA.RENREN, mContext.getString(R.string.share_link_url));

        // 图文分享
        UMImage urlImage = new UMImage(mContext, mContext.getString(R.string.share_ico));
        urlImage.setTargetUrl(mContext.getString(R.string.share_link_url));
        urlImage.setTitle(shareContent);
        controller.setShareImage(urlImage);

        // QQ 专用分享
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(shareContent);
        UMImage umImage = new UMImage(mContext, mContext.getString(R.string.share_ico));
        qqShareContent.setShareMedia(umImage);
        qqShareContent.setTargetUrl(mContext.getString(R.string.share_link_url));
        qqShareContent.setTitle(shareContent);
        controller.setShareMedia(qqShareContent);

        // SMS uses a different string resource from the other channels.
        SmsShareContent smsShareContent = new SmsShareContent();
        smsShareContent.setShareContent(mContext.getString(R.string.share_sms_content));
        controller.setShareMedia(smsShareContent);

        controller.openShare((Activity) mContext, false);
    }
}
