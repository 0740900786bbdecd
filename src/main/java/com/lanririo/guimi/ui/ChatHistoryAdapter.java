package com.lanririo.guimi.ui;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.DateUtils;
import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.R;
import com.lanririo.guimi.huanxin.HXHelper;
import com.lanririo.guimi.task.GroupLoader;
import com.lanririo.guimi.task.UserLoader;
import com.lanririo.guimi.ui.fragments.ChatListFragment;
import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.util.ChatMsgUtils;
import com.lanririo.guimi.util.FrescoUtils;
import com.lanririo.guimi.util.LogUtils;
import com.lanririo.guimi.util.SmileUtils;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.util.fresco.DraweeTextView;
import com.lanririo.guimi.vo.GroupInfo;
import com.lanririo.guimi.vo.NicknameRemarkManager;
import com.lanririo.guimi.vo.Userinfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatHistoryAdapter extends BaseAdapter {

	private List<EMConversation> conversations;
    private List<String> conversationIds;
	public ChatHistoryAdapter(List<EMConversation> conversations, List<String> conversationIds ){
		this.conversations = conversations;
        this.conversationIds = conversationIds;
	}
	
	@Override
	public int getCount() {
		return conversations.size();
	}

	@Override
	public Object getItem(int position) {
		return conversations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EMConversation conversation = conversations.get(position);
		ViewHolder holder;
		if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_user, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        fillData(conversation, holder, convertView, position);

		return convertView;
	}

    private boolean isPlacedTopMsg(EMConversation item) {
        return ChatListFragment.isPlacedTopMsg(item);
    }

    private void fillData(EMConversation item , ViewHolder holder, View convertView, int position) {
        Context context = GuimiApplication.getInstance();
        boolean isPlacedTopMsg = isPlacedTopMsg(item);
        if (isPlacedTopMsg) {
            convertView.setBackground(context.getResources().getDrawable(R.color.bg_gray));
            holder.bottomLineView.setBackgroundResource(R.color.color_dd);

        } else {
            convertView.setBackground(context.getResources().getDrawable(R.drawable.listitem_user_bg));
            holder.bottomLineView.setBackgroundResource(R.color.gray_light);
        }
        if (item.getUnreadMsgCount() > 0) {
            if (item.getUnreadMsgCount() > 99) {
                holder.unreadCountView.setText("...");
            } else {
                holder.unreadCountView.setText(String.valueOf(item.getUnreadMsgCount()));
            }
            holder.unreadCountView.setVisibility(View.VISIBLE);
        } else {
            // 隐藏但保留占位
            holder.unreadCountView.setVisibility(View.INVISIBLE);
        }
        //最后一个条目隐藏分割线
        holder.bottomLineView.setVisibility(position + 1 == getCount() ? View.GONE : View.VISIBLE);

        EMMessage lastMessage = item.getLastMessage();
        if (item.getAllMsgCount() != 0 || lastMessage != null) {

            if (EMConversation.EMConversationType.GroupChat == item.getType()) {
                boolean isAtMe = ChatMsgUtils.getInstance().hasAtMeMessage(item.conversationId());
                if (isAtMe) {
                    lastMessage = item.getLastMessage();
                } else {
                    lastMessage = null;
                }
                if(lastMessage!=null){
                    String nick = getShowNickName(lastMessage)+":";
                    Spannable span = getMessageDigest(lastMessage, convertView.getContext(),nick);
                    String name = span.toString();
                    SpannableString ssChattingData = new SpannableString("[有人@我]"+name);
                    List<String> spanList = new ArrayList<>();
                    spanList.add("[有人@我]");
                    ssChattingData = Tools.highlightKeywords(convertView.getContext(), ssChattingData, spanList, 0);
                    holder.signatureView.setText(ssChattingData);
                }else{
                    lastMessage = item.getLastMessage();
                    String nick = getShowNickName(lastMessage);
                    nick = nick +":";
                    holder.signatureView.setText(getMessageDigest(lastMessage, convertView.getContext(),nick), TextView.BufferType.SPANNABLE);
                }
            } else {
                lastMessage = item.getLastMessage();
                LogUtils.debug("sss","msg type :"+lastMessage.getChatType());
                holder.signatureView.setText(getMessageDigest(lastMessage, convertView.getContext(),""), TextView.BufferType.SPANNABLE);
            }

            holder.timestampView.setText(DateUtils.getTimestampString(new Date(lastMessage.getMsgTime())));
            if (lastMessage.direct() == EMMessage.Direct.SEND && lastMessage.status() == EMMessage.Status.FAIL) {
                holder.sendStatusView.setVisibility(View.VISIBLE);
            } else {
                holder.sendStatusView.setVisibility(View.GONE);
            }
        }
        if (lastMessage != null) {
            if (!HXHelper.isMutedMessage(lastMessage) && !HXHelper.isSystemMessage(lastMessage)) {
                holder.unreadCountView.setBackgroundResource(R.drawable.shape_circle_red);
            } else {
                holder.unreadCountView.setBackgroundResource(R.drawable.shape_circle_gray);
            }

            if (EMMessage.ChatType.Chat == lastMessage.getChatType()) {
                Userinfo userinfo = null;
                if (UserLoader.getInstance().hasUser(HXHelper.toUserId(item.conversationId()))) {
                    userinfo = UserLoader.getInstance().getUser(HXHelper.toUserId(item.conversationId()));
                }

                if (userinfo != null) {
                    String name = NicknameRemarkManager.getInstance().getRemarkName(userinfo.getAiaiNum(), userinfo.getNickName());
                    if (userinfo.getUser_type() != 0 && userinfo.getUser_type() != 10 && userinfo.getUser_type() != 8) {
                        holder.nameView.setText(Tools.formatNickname(holder.avatar.getContext(), name, userinfo.getUser_type(), userinfo.isVipOrAngel()));
                    } else {
                        holder.nameView.setText(name);
                    }
                    if (userinfo.isVipOrAngel()) {
                        holder.vipImageView.setVisibility(View.VISIBLE);
                        ImageRequest request = ImageRequestBuilder.newBuilderWithResourceId(userinfo.getSignResource()).build();
                        AbstractDraweeController ctrl = Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(holder.vipImageView.getController()).build();
                        holder.vipImageView.setController(ctrl);
                    } else {
                        holder.vipImageView.setVisibility(View.GONE);
                    }

                    if (holder.avatar.getTag() == null || (!holder.avatar.getTag().equals(userinfo.getThumbnail()))) {
                        holder.avatar.setImageURI(Uri.parse(userinfo.getThumbnail()));
                    }

                    holder.nameView.setTextColor(Tools.getNameColor(holder.nameView.getContext(),userinfo.getUser_type(),userinfo.isVipOrAngel()));

                    holder.avatar.setTag(userinfo.getThumbnail());

                    if (userinfo.getUser_type() != 0) {
                        holder.statusView.setVisibility(View.GONE);
                    } else {
                        holder.statusView.setVisibility(View.VISIBLE);
                        int statusIcon = 0;
                        switch (userinfo.getGender()) {
                            case 0: {
                                switch (userinfo.getOnlineStatus()) {
                                    case 2:
                                        statusIcon = R.drawable.ic_sign_td_free;
                                        break;
                                    case 7:
                                        statusIcon = R.drawable.ic_sign_td_busy;
                                        break;
                                    case 3:
                                        statusIcon = R.drawable.ic_sign_td_online;
                                        break;
                                    default:
                                        holder.statusView.setVisibility(View.GONE);
                                        break;
                                }
                                break;
                            }
                            case 1: {
                                switch (userinfo.getOnlineStatus()) {
                                    case 2:
                                        statusIcon = R.drawable.ic_sign_fjb_free;
                                        break;
                                    case 7:
                                        statusIcon = R.drawable.ic_sign_fjb_busy;
                                        break;
                                    case 3:
                                        statusIcon = R.drawable.ic_sign_fjb_online;
                                        break;
                                    default:
                                        holder.statusView.setVisibility(View.GONE);
                                        break;
                                }
                                break;
                            }
                        }
                        holder.statusView.setImageResource(statusIcon);
                    }
                } else {
                    holder.nameView.setText(GuimiApplication.getInstance().getString(R.string.user)+HXHelper.toUserId(item.conversationId()));
                    holder.avatar.setImageURI("");
                    holder.avatar.setTag(null);
                    holder.vipImageView.setVisibility(View.GONE);
                    holder.statusView.setVisibility(View.GONE);
                    holder.nameView.setTextColor(GuimiApplication.getInstance().getResources().getColor(R.color.text_level_1));
                }
            } else if (EMMessage.ChatType.GroupChat == lastMessage.getChatType()) {
                GroupInfo groupInfo = GroupLoader.getInstance().getGroup(item.conversationId());
                holder.statusView.setVisibility(View.GONE);
                holder.vipImageView.setVisibility(View.GONE);
                holder.nameView.setTextColor(GuimiApplication.getInstance().getResources().getColor(R.color.text_level_1));

                if (groupInfo != null) {
                    holder.nameView.setText(groupInfo.title);
                    if (holder.avatar.getTag() == null || (!holder.avatar.getTag().equals(groupInfo.url))) {
                        holder.avatar.setImageURI(Uri.parse(groupInfo.url));
                    }
                    holder.avatar.setTag(groupInfo.url);
                } else {
                    holder.nameView.setText(GuimiApplication.getInstance().getString(R.string.group_text)+item.conversationId());
                    holder.avatar.setImageURI("");
                    holder.avatar.setTag(null);
                }
            }
        }
    }

    private String getShowNickName(EMMessage message){

        String nick = "";
        try {
            nick = message.getStringAttribute("send_nickname");
        } catch (HyphenateException e) {
            e.printStackTrace();
            return "";
        }

        if (message.direct() == EMMessage.Direct.RECEIVE) {
            // 非自己发送的消息，使用备注名
            String userId = HXHelper.toUserId(message.getFrom());
            nick = NicknameRemarkManager.getInstance().getRemarkName(userId, nick);
        }

        return nick;
    }

    private Spannable getMessageDigest(EMMessage message, Context context,String nick) {
        String digest;
        switch (message.getType()) {
            case LOCATION: // 位置消息
                if (message.direct() == EMMessage.Direct.RECEIVE) {
                    digest = String.format(getString(context, R.string.location_recv), message.getFrom());
                    return new SpannableString(digest);
                } else {
                    digest = getString(context, R.string.location_prefix);
                }
                break;
            case IMAGE: // 图片消息
                if (isReadedFire(message)) {
                    digest = "[阅后即焚消息]";
                    return new SpannableString(digest);
                }

                EMImageMessageBody imageBody = (EMImageMessageBody) message.getBody();
                digest = getString(context, R.string.picture) + imageBody.getFileName();
                break;
            case VOICE:// 语音消息
                digest = getString(context, R.string.voice);
                break;
            case VIDEO: // 视频消息
                digest = getString(context, R.string.video);
                break;
            case TXT: // 文本消息
                if (!message.getBooleanAttribute("is_voice_call", false)
                        && !message.getBooleanAttribute("is_video_call", false)) {
                    EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
                    int type = 0;
                    try {
                        type = message.getIntAttribute("type");
                        switch (type) {
                            case ChatActivity.TYPE_GIFT_PACK:
                                digest = getString(context, R.string.gift_pack);
                                SpannableString giftPackSpan = new SpannableString(digest);
                                giftPackSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.msg_red_color)),
                                        0,
                                        giftPackSpan.length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                return giftPackSpan;
                            case 2:
                                digest = getString(context, R.string.gift);
                                SpannableString giftSpan = new SpannableString(digest);
                                giftSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.msg_red_color)),
                                        0,
                                        giftSpan.length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                return giftSpan;
                            case 4:
                                digest = getString(context, R.string.group_invite);
                                SpannableString groupInviteSpan = new SpannableString(digest);
                                groupInviteSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.msg_red_color)),
                                        0,
                                        groupInviteSpan.length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                return groupInviteSpan;
                            case 7:
                            case 200:
                                return new SpannableString("[游戏邀请]");
                            case ChatActivity.TYPE_FLEXIBLE_SCHEME:
                                SpannableString spannableString = new SpannableString("[活动红包]");
                                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.msg_red_color)),
                                        0,
                                        spannableString.length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                return spannableString;
                            case 5:
                                digest = getString(context, R.string.emotion_img);
                                SpannableString emotionSpan = new SpannableString(digest);
                                emotionSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.msg_red_color)),
                                        0,
                                        emotionSpan.length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                return emotionSpan;
                            case ChatActivity.TYPE_CHAIN_RED_PACKET:
                                SpannableString aichatSpa = new SpannableString("[AIC红包]");
                                aichatSpa.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.msg_red_color)),
                                        0,
                                        aichatSpa.length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                return aichatSpa;
                        }
                    } catch (HyphenateException e) {
                        // 没有类型属性时按普通文本显示
                    }

                    Spannable span = SmileUtils.getSmiledText(context, nick + txtBody.getMessage());
                    // 设置内容显示大小
                    SmileUtils.setDynamicSmiledText(context, span, false, 15);
                    return span;
                } else {
                    if (message.getBooleanAttribute("is_voice_call", false)) {
                        EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
                        digest = getString(context, R.string.voice_call) + txtBody.getMessage();
                    } else {
                        EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
                        digest = getString(context, R.string.video_call) + txtBody.getMessage();
                    }
                }
                break;
            case FILE: // 普通文件消息
                digest = getString(context, R.string.file);
                break;
            default:
                System.err.println("error, unknow type");
                digest = "error";
        }

        return new SpannableString(digest);
    }

    private String getString(Context context, int resId){
        return context.getResources().getString(resId);
    }

    private boolean isReadedFire(EMMessage message) {
        try {
            if (999 == message.getIntAttribute("imageType")) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static class ViewHolder {
        XAADraweeView avatar;

        // 消息未读数
        TextView unreadCountView;

        // 名字
        TextView nameView;

        // 消息内容
        DraweeTextView signatureView;

        // 时间
        TextView timestampView;

        // 在线状态
        ImageView statusView;

        // 发送状态
        ImageView sendStatusView;

        // 分割线
        View bottomLineView;

        // vip 标签
        XAADraweeView vipImageView;

        public ViewHolder(View v) {
            avatar = (XAADraweeView) v.findViewById(R.id.avatar);
            unreadCountView = (TextView) v.findViewById(R.id.number);
            unreadCountView.setVisibility(View.VISIBLE);
            nameView = (TextView) v.findViewById(R.id.name);
            signatureView = (DraweeTextView) v.findViewById(R.id.signature);
            timestampView = (TextView) v.findViewById(R.id.timestamp);
            statusView = (ImageView) v.findViewById(R.id.status);
            statusView.setVisibility(View.GONE);
            sendStatusView = (ImageView) v.findViewById(R.id.send_status);
            bottomLineView = v.findViewById(R.id.liu_view_bottom_line);
            vipImageView = (XAADraweeView) v.findViewById(R.id.liu_img_vip);

            avatar.setHierarchy(FrescoUtils.buildRoundedDpHierarchy(avatar.getContext(),3));
            avatar.getHierarchy().setPlaceholderImage(R.drawable.fs_header_default_img);

            vipImageView.setHierarchy(FrescoUtils.buildRoundedDpHierarchy(avatar.getContext(),3));
        }

    }
}
