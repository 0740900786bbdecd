/*
 * Shows one gift pack's header details and a paged list of its grab entries, in one of three modes
 * picked from intent extras: plain gift pack, flexible scheme, or chain red packet. onCreate sets
 * up the title bar and list, then requests page 0. Scrolling to the end of the list calls
 * loadingMore, which requests the next page in the same mode. Plain and flexible modes go through
 * GiftProcessor with GiftPackJsonHandler parsing JSON, while chain mode goes through ChainProcess
 * with a NetSubscriber. Both callbacks share pageIndex, loading and noMoreData: page 0 replaces
 * the header data, later pages append entries, an empty later page marks the end, and
 * GiftPackAdapter reads whichever data object matches the mode.
 */
package com.lanririo.guimi.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.generic.RoundingParams;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.Define;
import com.lanririo.guimi.R;
import com.lanririo.guimi.net.ChainProcess;
import com.lanririo.guimi.net.NetExceptionHandler;
import com.lanririo.guimi.net.NetSubscriber;
import com.lanririo.guimi.processor.impl.ErrorProcessor;
import com.lanririo.guimi.processor.impl.GiftProcessor;
import com.lanririo.guimi.ui.widget.LoadingLayout;
import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.ui.widget.adapter.EndLessAdapter;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.util.VipUtils;
import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;
import com.lanririo.guimi.util.net.ParamsUtils;
import com.lanririo.guimi.vo.FlexibleSchemeGrabInfo;
import com.lanririo.guimi.vo.GiftPack;
import com.lanririo.guimi.vo.NicknameRemarkManager;
import com.lanririo.guimi.vo.Userinfo;
import com.lanririo.guimi.vo.gson.ChainRedPacketGrabInfo;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/*
礼包详情页面
 */

public class GiftPackInfoActivity extends BaseActionBarActivity {

    public static final String TAG = GiftPackInfoActivity.class.getSimpleName();

    /**
     * Pack id from the "gift_pack_id" extra, sent unchanged with every page request in all three
     * modes.
     */
    String giftPackId;

    /**
     * Plain-mode data. It starts as an empty GiftPack so the adapter can count rows before any
     * response arrives. The page-0 parse replaces it, and later pages only extend its grabList.
     */
    GiftPack giftPack;

    /**
     * Flexible-mode data, handled the same way as giftPack: created empty, replaced on page 0,
     * extended through grabInfoList afterwards.
     */
    FlexibleSchemeGrabInfo flexibleSchemeGrabInfo;

    /**
     * Chain-mode data. It stays null until the first chain page succeeds, and while it is null the
     * adapter reports no rows at all.
     */
    ChainRedPacketGrabInfo chainRedPacketGrabInfo;

    /**
     * Checked before chainRedPacket everywhere, so when both extras are true the flexible branch
     * is the one taken.
     */
    private boolean flexibleScheme;

    private boolean chainRedPacket;

    GiftPackAdapter adapter;

    /**
     * Created lazily by getChainRedPacketInfo and reused for later pages; onDestroy unsubscribes
     * it.
     */
    ChainProcess chainProcess;

    /**
     * Views of the single header row, cached on the row's tag; both images get 3dp rounded
     * corners.
     */
    class HeaderHolder {
        XAADraweeView avatar;
        TextView name;
        TextView desc;
        TextView rule;
        TextView number;
        XAADraweeView vip;

        public HeaderHolder(View header) {
            avatar = (XAADraweeView) header.findViewById(R.id.avatar);
            avatar.getHierarchy().setRoundingParams(RoundingParams.fromCornersRadius(Tools.dip2px(avatar.getContext(), 3)));
            vip = (XAADraweeView) header.findViewById(R.id.vip);
            vip.getHierarchy().setRoundingParams(RoundingParams.fromCornersRadius(Tools.dip2px(vip.getContext(), 3)));
            name = (TextView) header.findViewById(R.id.name);
            desc = (TextView) header.findViewById(R.id.desc);
            number = (TextView) header.findViewById(R.id.number);
            rule = (TextView) header.findViewById(R.id.rule);
        }
    }

    /**
     * Views of one grab-entry row, cached on the row's tag the same way as HeaderHolder, with the
     * same 3dp rounding on both images.
     */
    class ContentHolder {
        XAADraweeView avatar;
        TextView name;
        TextView time;
        TextView gift;
        TextView bestLuck;
        XAADraweeView vip;

        public ContentHolder(View view) {
            avatar = (XAADraweeView) view.findViewById(R.id.avatar);
            avatar.getHierarchy().setRoundingParams(RoundingParams.fromCornersRadius(Tools.dip2px(avatar.getContext(), 3)));
            vip = (XAADraweeView) view.findViewById(R.id.vip);
            vip.getHierarchy().setRoundingParams(RoundingParams.fromCornersRadius(Tools.dip2px(vip.getContext(), 3)));
            name = (TextView) view.findViewById(R.id.name);
            time = (TextView) view.findViewById(R.id.time);
            gift = (TextView) view.findViewById(R.id.gift);
            bestLuck = (TextView) view.findViewById(R.id.best_luck);
        }
    }

    /**
     * Serves the plain and flexible modes; chain mode uses chainProcess instead.
     */
    GiftProcessor processor;

    /**
     * Index of the next page to request. While it is 0 no page has succeeded yet, so callbacks use
     * it to choose between replacing and appending, and between a full-screen error and a toast.
     * It only advances on success, so a failed page is asked for again with the same index.
     */
    private int pageIndex = 0;

    /**
     * Set once a later page comes back empty and never cleared, so loadingMore stops requesting
     * for the rest of the activity's life.
     */
    private boolean noMoreData;

    /**
     * Guards against overlapping requests: set before each request, cleared when it succeeds or
     * fails, and checked by loadingMore.
     */
    private boolean loading;

    /**
     * Full-screen overlay that shows a loading state until the first page arrives, or the error
     * message if page 0 fails.
     */
    LoadingLayout loadingLayout;
    /**
     * Banner shown only to the pack's owner when the pack has expired with shares left over.
     */
    TextView timeoutView;

    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras fall back to false for both flags, so the plain mode is the default.
            // Without an intent, giftPackId stays null.
            giftPackId = intent.getStringExtra("gift_pack_id");
            flexibleScheme = intent.getBooleanExtra("is_flexible_scheme", false);
            chainRedPacket = intent.getBooleanExtra("is_chain_red_packet", false);
        }
        setContentView(R.layout.activity_giftpack_list);
        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        // The overlay stays in its loading state until a page-0 callback hides it or replaces it
        // with an error.
        loadingLayout.onLoading();
        getTitleBar().display(2);
        if (!flexibleScheme) {//一般红包详情页面
            if (chainRedPacket) {
                getTitleBar().getTitleText().setText("AIC红包");
            } else {
                getTitleBar().getTitleText().setText(R.string.gift_pack_detail);
            }
        } else {//灵活方案の红包详情页面
            getTitleBar().getTitleText().setText("小爱爱红包");
        }
        // The right button opens a help page in H5Activity. Its listener is attached in every
        // mode, but the button is hidden just below for flexible and chain packs.
        getTitleBar().getRightButton().setVisibility(View.VISIBLE);
        getTitleBar().getRightText().setVisibility(View.VISIBLE);
        getTitleBar().getRightText().setText(R.string.explain);
        getTitleBar().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(GiftPackInfoActivity.this, H5Activity.class);
                it.putExtra("url_type", 0);
                it.putExtra("title", getString(R.string.gift_packt_expression));
                it.putExtra("to_url", Define.redHelpUrl);
                startActivity(it);
            }
        });
        if (flexibleScheme || chainRedPacket) {
            getTitleBar().getRightButton().setVisibility(View.GONE);
        }
        getTitleBar().getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.list);

        timeoutView = (TextView) findViewById(R.id.timeout);

        // Empty objects let getConentCount return 1 (header only) before the first response; the
        // header row stays blank while the id is empty.
        giftPack = new GiftPack();
        flexibleSchemeGrabInfo = new FlexibleSchemeGrabInfo();

        adapter = new GiftPackAdapter();

        listView.setAdapter(adapter);
        processor = new GiftProcessor(this);
        // Set before the first request so scroll callbacks that fire while page 0 is pending
        // cannot start a second request.
        loading = true;
        if (!flexibleScheme) {//是否灵活方案
            if (chainRedPacket) {
                getChainRedPacketInfo();
            } else {
                processor.getGiftPackInfo(new GiftPackJsonHandler(this), AccountHandler.getInstance().getAccessToken(), giftPackId, pageIndex);
            }
        } else {
            // The flexible request passes an explicit page size of 20; the chain request sends
            // "20" as a string.
            processor.getFlexibleSchemeGrabInfo(new GiftPackJsonHandler(this), AccountHandler.getInstance().getAccessToken(), giftPackId, pageIndex, 20);
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                         @Override
                                         public void onScrollStateChanged(AbsListView view, int scrollState) {

                                         }

                                         @Override
                                         public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                             // Fires when the visible range reaches the last row,
                                             // the list is not empty, it holds more than header or
                                             // footer views, and the adapter has rows. For example
                                             // firstVisibleItem 5 plus 10 visible against a total
                                             // of 15 gives 15 >= 15. onScroll fires often, so
                                             // loadingMore's own loading and noMoreData checks are
                                             // what stop duplicate requests.
                                             if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0 && adapter != null && totalItemCount != listView.getHeaderViewsCount() + listView.getFooterViewsCount() && adapter.getCount() > 0) {
                                                 loadingMore();
                                             }
                                         }
                                     }
        );
    }

    /**
     * Requests page pageIndex of the chain grab list, 20 per page, with the index and size sent as
     * strings. One ChainProcess is reused across pages.
     */
    private void getChainRedPacketInfo() {
        if (chainProcess == null) {
            chainProcess = new ChainProcess();
        }
        chainProcess.getChainRedPacketGrabListInfo(AccountHandler.getInstance().getAccessToken(), giftPackId, pageIndex + "", "20", new NetSubscriber<ChainRedPacketGrabInfo>(false, this) {
            @Override
            public void onStart() {
                super.onStart();
                loading = true;
            }

            @Override
            public void onSuccess(ChainRedPacketGrabInfo chainRedPacketGrabInfo) {
                loading = false;
                loadingLayout.onHide();
                // The first page keeps the whole response, because it serves both as the header
                // data and as the list that later pages append to.
                if (pageIndex == 0) {//第一页
                    GiftPackInfoActivity.this.chainRedPacketGrabInfo = chainRedPacketGrabInfo;
                    timeoutView.setVisibility(View.GONE);
                    // Banner shown only when the timeout flag is 1, the logged-in user's number
                    // equals the envelope owner's, and the string left count parses to more than
                    // 0.
                    if (GiftPackInfoActivity.this.chainRedPacketGrabInfo.getResult().getData().getIs_timeout() == 1 &&
                            AccountHandler.getInstance().getLoginUser().getAiaiNum().equals(GiftPackInfoActivity.this.chainRedPacketGrabInfo.getResult().getData().getEnvelop_aiai())
                            && Integer.valueOf(GiftPackInfoActivity.this.chainRedPacketGrabInfo.getResult().getData().getLeft_count()) > 0) {
                        timeoutView.setVisibility(View.VISIBLE);
                        timeoutView.setText("红包已过期，剩余红包已被系统回收");
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // A later page appends its list to the first page's list, and an absent or
                    // empty list marks the end of the data.
                    if (chainRedPacketGrabInfo != null && chainRedPacketGrabInfo.getResult() != null
                            && chainRedPacketGrabInfo.getResult().getData() != null && chainRedPacketGrabInfo.getResult().getData().getList() != null
                            && chainRedPacketGrabInfo.getResult().getData().getList().size() > 0) {
                        GiftPackInfoActivity.this.chainRedPacketGrabInfo.getResult().getData().getList().addAll(chainRedPacketGrabInfo.getResult().getData().getList());
                    } else {
                        noMoreData = true;
                        adapter.onNomoreData();
                        // If every row already fits on screen, the endless footer is removed;
                        // otherwise it stays to show the no-more state. The last index drops the
                        // footer row while endless is on, e.g. getCount 12 with endless enabled
                        // gives a threshold of 10.
                        if (listView.getFirstVisiblePosition() <= 0 && listView.getLastVisiblePosition() >= listView.getCount() - 1 - (adapter.isEndlessEnable() ? 1 : 0)) {
                            adapter.disableEndless();
                        } else {
                            adapter.enableEndless();
                        }
                    }
                    // Checks the banner again against the stored first-page data, because a later
                    // page's response is only used for its list.
                    if (GiftPackInfoActivity.this.chainRedPacketGrabInfo.getResult().getData().getIs_timeout() == 1 &&
                            AccountHandler.getInstance().getLoginUser().getAiaiNum().equals(GiftPackInfoActivity.this.chainRedPacketGrabInfo.getResult().getData().getEnvelop_aiai())
                            && Integer.valueOf(GiftPackInfoActivity.this.chainRedPacketGrabInfo.getResult().getData().getLeft_count()) > 0) {
                        timeoutView.setVisibility(View.VISIBLE);
                        timeoutView.setText("红包已过期，剩余红包已被系统回收");
                    }
                    adapter.notifyDataSetChanged();
                }
                // Advances after every success, including an empty page; noMoreData then stops any
                // further request.
                pageIndex++;
            }

            @Override
            public void onFailed(String errorMsg) {
                loadingLayout.onHide();
                if (pageIndex == 0) {
                    loadingLayout.onShow(errorMsg, R.drawable.ic_warning_gray);
                } else {
                    Toast.makeText(GiftPackInfoActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
                loading = false;
            }

            @Override
            public void onFailed(Throwable e) {
                onFailed(NetExceptionHandler.handleException(e).message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // chainProcess exists only if a chain request was made, so the other modes skip this.
        if (chainProcess != null) {
            chainProcess.unSubscriber();
        }
    }

    /**
     * Issues the next page request for the current mode using the current pageIndex, then switches
     * the footer to its loading look. It does nothing while a request is pending or after the end
     * has been reached.
     */
    private void loadingMore() {
        if (!noMoreData && !loading) {
            loading = true;
            if (!flexibleScheme) {//一般红包
                if (chainRedPacket) {
                    getChainRedPacketInfo();
                } else {
                    processor.getGiftPackInfo(new GiftPackJsonHandler(this), AccountHandler.getInstance().getAccessToken(), giftPackId, pageIndex);
                }
            } else {//小爱爱红包
                processor.getFlexibleSchemeGrabInfo(new GiftPackJsonHandler(this), AccountHandler.getInstance().getAccessToken(), giftPackId, pageIndex, 20);
            }
            // Runs right after the request is issued, before its asynchronous response arrives, so
            // the footer spinner shows while the page is fetched.
            adapter.enableEndless();
            adapter.onLoading();
        }
    }

    /**
     * EndLessAdapter whose content is one header row at position 0 followed by the grab entries of
     * the active mode. Position p (p ≥ 1) maps to list index p - 1, so position 3 reads entry 2.
     * Each getter branches on flexibleScheme first, then chainRedPacket, matching the request
     * dispatch.
     */
    class GiftPackAdapter extends EndLessAdapter {

        @Override
        public Object getItem(int position) {
            if (position == 0) {
                // The header row has no item; getConentView reads header data straight from the
                // activity's fields.
                return null;
            }
            if (!flexibleScheme) {
                if (chainRedPacket) {
                    return chainRedPacketGrabInfo.getResult().getData().getList().get(position - 1);
                } else {
                    return giftPack.grabList.get(position - 1);
                }
            } else {
                return flexibleSchemeGrabInfo.grabInfoList.get(position - 1);
            }
        }

        @Override
        public long getItemId(int position) {
            // Item ids are not used; every row reports 0.
            return 0;
        }

        @Override
        public int getConentCount() {
            if (!flexibleScheme) {
                if (chainRedPacket) {
                    // Before the first chain page the count is 0, so not even the header row
                    // shows; afterwards it is the list size plus 1 for the header.
                    return chainRedPacketGrabInfo == null ? 0 : chainRedPacketGrabInfo.getResult().getData().getList().size() + 1;
                } else {
                    return giftPack.grabList.size() + 1;
                }
            } else {
                return flexibleSchemeGrabInfo.grabInfoList.size() + 1;
            }
        }

        @Override
        public int getContentViewTypeCount() {
            // Type 1 is the header row and type 2 is a grab-entry row, as returned by
            // getContentItemViewType.
            return 2;
        }

        @Override
        protected int getContentItemViewType(int position) {
            if (position == 0) {
                return 1;
            }
            return 2;
        }

        /**
         * Fills the header from the first chain page and returns early while that page has not
         * arrived.
         */
        private void setChainRedPacketHeaderContenView(HeaderHolder header) {
            if (chainRedPacketGrabInfo == null) {
                return;
            }
            VipUtils.setVipIcon(Integer.valueOf(chainRedPacketGrabInfo.getResult().getData().getEnvelop_is_vip()), header.vip);
            header.avatar.setImageURI(Uri.parse(Userinfo.getAvatarUrl(chainRedPacketGrabInfo.getResult().getData().getEnvelop_pic_list())));
            String someoneName = NicknameRemarkManager.getInstance().getRemarkName(chainRedPacketGrabInfo.getResult().getData().getEnvelop_aiai()
                    , chainRedPacketGrabInfo.getResult().getData().getEnvelop_nick());
            header.name.setText(getString(R.string.someone_chain_red_pack, someoneName));
            header.desc.setText(TextUtils.isEmpty(chainRedPacketGrabInfo.getResult().getData().getDesc()) ?
                    getString(R.string.chain_red_pack_hint) : chainRedPacketGrabInfo.getResult().getData().getDesc());
            // The amount line appears only when grab info exists with a non-zero num; a recycled
            // view is hidden otherwise.
            if (chainRedPacketGrabInfo.getResult().getData().getGrab_info() != null && Integer.valueOf(chainRedPacketGrabInfo.getResult().getData().getGrab_info().getNum()) != 0) {//如果领取了礼包
                header.number.setText(chainRedPacketGrabInfo.getResult().getData().getCoin_name() + "×" + chainRedPacketGrabInfo.getResult().getData().getGrab_info().getNum());
                header.number.setVisibility(View.VISIBLE);
            } else {
                header.number.setVisibility(View.GONE);
            }
            // Status text shows red_count minus left_count over red_count, e.g. "10" and "3" give
            // 7/10; the owner also sees coin_num. If either count fails to parse, the exception is
            // caught and the rule line is set to an empty string.
            String status = "";
            try {
                int redCount = Integer.parseInt(chainRedPacketGrabInfo.getResult().getData().getRed_count());
                status = "已领取" + (redCount - Integer.parseInt(chainRedPacketGrabInfo.getResult().getData().getLeft_count())) + "/" + redCount;
                if (AccountHandler.getInstance().getLoginUser().getAiaiNum().equals(chainRedPacketGrabInfo.getResult().getData().getEnvelop_aiai())) {
                    status += "，共" + chainRedPacketGrabInfo.getResult().getData().getCoin_num() + "个";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            header.rule.setText(status);
        }

        /**
         * Fills one chain row and skips a null item.
         */
        private void setChainRedPacketContenView(ContentHolder holder, ChainRedPacketGrabInfo.ResultBean.DataBean.ListBean itemData) {
            if (itemData == null) {
                return;
            }
            holder.name.setText(NicknameRemarkManager.getInstance().getRemarkName(itemData.getAiai(), itemData.getNick()));
            holder.time.setText(itemData.getCreate_time());
            holder.gift.setText(chainRedPacketGrabInfo.getResult().getData().getCoin_name() + "×" + itemData.getGrab_num());

            // An empty pic_list clears the image, so a recycled row does not keep the previous
            // avatar.
            if (StringUtils.isNotEmpty(itemData.getPic_list()))
                holder.avatar.setImageURI(Uri.parse(Userinfo.getAvatarUrl(itemData.getPic_list())));
            else
                holder.avatar.setImageURI((Uri) null);
            // INVISIBLE rather than GONE keeps the badge's space, so rows keep the same layout
            // whether or not the entry is the luckiest.
            if (itemData.getLuckiest() == 1) {
                holder.bestLuck.setVisibility(View.VISIBLE);
            } else {
                holder.bestLuck.setVisibility(View.INVISIBLE);
            }
            if (itemData.getIs_vip() != null) {
                VipUtils.setVipIcon(Integer.valueOf(itemData.getIs_vip()), holder.vip);
            }
        }

        /**
         * Inflates or reuses a row per view type, with the holder kept in the view tag, then fills
         * it from the active mode's data. Rows are read through listView.getItemAtPosition, and
         * header and rows stay blank until their data has an id or item.
         */
        @Override
        protected View getConentView(int position, View convertView, ViewGroup parent) {
            switch (getItemViewType(position)) {
                case 1: {
                    HeaderHolder header = null;
                    if (convertView == null) {
                        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_gift_pack_header, null);
                        header = new HeaderHolder(convertView);
                        convertView.setTag(header);
                    }
                    header = (HeaderHolder) convertView.getTag();
                    if (!flexibleScheme) {
                        if (chainRedPacket) {
                            setChainRedPacketHeaderContenView(header);
                            break;
                        }
                        // Until page 0 gives a pack with a non-empty id, the header row is left as
                        // inflated.
                        if (giftPack == null || TextUtils.isEmpty(giftPack.id)) {
                            break;
                        }
                        VipUtils.setVipIcon(giftPack.isVip, header.vip);
                        header.avatar.setImageURI(Uri.parse(giftPack.ownerAvatarUrl));
                        String someoneName = NicknameRemarkManager.getInstance().getRemarkName(giftPack.ownerAiaiNum, giftPack.ownerNickName);
                        header.name.setText(getString(R.string.someone_gift_pack, someoneName));
                        header.desc.setText(TextUtils.isEmpty(giftPack.desc) ? getString(R.string.gift_pack_hint) : giftPack.desc);
                        if (giftPack.grabCount != 0) {//如果领取了礼包
                            header.number.setText(giftPack.giftName + "×" + giftPack.grabCount);
                            header.number.setVisibility(View.VISIBLE);
                        } else {
                            header.number.setVisibility(View.GONE);
                        }
                        // Rule line: pack count, a fixed label, then gift name × gift count.
                        header.rule.setText(giftPack.packNum + getString(R.string.gift_packt_total) + giftPack.giftName + "×" + giftPack.giftNum);
                    } else {
                        if (flexibleSchemeGrabInfo == null || TextUtils.isEmpty(flexibleSchemeGrabInfo.id)) {
                            break;
                        }
                        VipUtils.setVipIcon(flexibleSchemeGrabInfo.isVip, header.vip);
                        header.avatar.setImageURI(Uri.parse(ParamsUtils.appendCommonQuery(Define.downloadPicPrefixUrl + flexibleSchemeGrabInfo.picId)));
                        String someoneName = NicknameRemarkManager.getInstance().getRemarkName(flexibleSchemeGrabInfo.sendAiaiNum, flexibleSchemeGrabInfo.nickName);
                        header.name.setText(getString(R.string.someone_scheme_gift_pack, someoneName));
                        header.desc.setText(TextUtils.isEmpty(flexibleSchemeGrabInfo.content) ? getString(R.string.gift_pack_hint) : flexibleSchemeGrabInfo.content);
                        if (flexibleSchemeGrabInfo.grabNum != 0) {//如果领取了礼包
                            header.number.setText(flexibleSchemeGrabInfo.giftName + "×" + flexibleSchemeGrabInfo.grabNum);
                            header.number.setVisibility(View.VISIBLE);
                        } else {
                            header.number.setVisibility(View.GONE);
                        }
                        header.rule.setText(flexibleSchemeGrabInfo.redCount + getString(R.string.gift_flexible_packt_total) + flexibleSchemeGrabInfo.giftName + "×" + flexibleSchemeGrabInfo.redGiftTotal);

                    }
                    break;
                }
                case 2: {
                    ContentHolder holder = null;
                    if (convertView == null) {
                        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_gift_pack, null);
                        holder = new ContentHolder(convertView);
                        convertView.setTag(holder);
                    }
                    holder = (ContentHolder) convertView.getTag();
                    if (!flexibleScheme) {
                        if (chainRedPacket) {
                            setChainRedPacketContenView(holder, (ChainRedPacketGrabInfo.ResultBean.DataBean.ListBean) listView.getItemAtPosition(position));
                            break;
                        }
                        GiftPack.GrabInfo grabInfo = (GiftPack.GrabInfo) listView.getItemAtPosition(position);
                        if (grabInfo != null) {
                            holder.name.setText(NicknameRemarkManager.getInstance().getRemarkName(grabInfo.aiaiNum, grabInfo.nickName));
                            holder.time.setText(grabInfo.time);
                            holder.gift.setText(giftPack.giftName + "×" + grabInfo.grabNum);

                            // Unlike chain rows, an empty avatar leaves whatever image the
                            // recycled view already had.
                            if (StringUtils.isNotEmpty(grabInfo.avatar))
                                holder.avatar.setImageURI(Uri.parse(grabInfo.avatar));
                            VipUtils.setVipIcon(grabInfo.isVip, holder.vip);
                        }
                    } else {
                        FlexibleSchemeGrabInfo.GrabInfo grabInfo = (FlexibleSchemeGrabInfo.GrabInfo) listView.getItemAtPosition(position);
                        if (grabInfo != null) {
                            holder.name.setText(NicknameRemarkManager.getInstance().getRemarkName(grabInfo.aiaiNum, grabInfo.nickName));
                            holder.time.setText(grabInfo.createTime);
                            holder.gift.setText(flexibleSchemeGrabInfo.giftName + "×" + grabInfo.grabNum);
                            holder.avatar.setImageURI(Uri.parse(ParamsUtils.appendCommonQuery(Define.downloadPicPrefixUrl + grabInfo.avatarUrl)));
                            VipUtils.setVipIcon(grabInfo.isVip, holder.vip);
                        }
                    }
                    break;
                }
            }
            return convertView;
        }

        @Override
        protected View getEndlessView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_endless, parent, false);
            }
            TextView state = (TextView) convertView.findViewById(R.id.state);
            state.setText(getLoadingState() == LoadingState.NO_MORE_DATA ? getString(R.string.no_more) : state.getResources().getString(R.string.data_first_page_loading));
            convertView.findViewById(R.id.progress).setVisibility(getLoadingState() == LoadingState.NO_MORE_DATA ? View.GONE : View.VISIBLE);
            return convertView;
        }
    }

    /**
     * JSON response handler for the plain and flexible modes. A new instance is created for each
     * request, and its callbacks update the activity's shared paging state.
     */
    class GiftPackJsonHandler extends NativeJsonHttpResponseHandler {

        public GiftPackJsonHandler(Context context) {
            super(context);
        }

        @Override
        public void onStart() {
            super.onStart();
            // Mirrors the flag already set by the caller, so it holds for as long as the request
            // is in flight.
            loading = true;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            String errorMsg = ErrorProcessor.getFailureMessage(GiftPackInfoActivity.this, statusCode, throwable, errorResponse);
            if (pageIndex == 0) {
                loadingLayout.onShow(errorMsg, R.drawable.ic_warning_gray);
            } else {
                Toast.makeText(GiftPackInfoActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
            loading = false;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            try {
                // Only ret 0 counts as success; any other value goes to onFailure with the
                // response as the error body and no throwable.
                if (response.getInt("ret") == 0) {
                    JSONObject data = null;
                    // Plain-mode payloads sit under result.data, while flexible-mode payloads are
                    // the result object itself.
                    if (!flexibleScheme) {
                        data = response.getJSONObject("result").getJSONObject("data");
                    } else {
                        data = response.getJSONObject("result");
                    }
                    if (pageIndex == 0) {
                        if (!flexibleScheme) {
                            // Page 0 replaces the field. The list refresh and hiding the overlay
                            // happen only when the parse gives a non-empty id; otherwise the
                            // overlay keeps its loading state.
                            giftPack = GiftPack.parseJson(data);
                            if (giftPack != null && !TextUtils.isEmpty(giftPack.id)) {
                                timeoutView.setVisibility(View.GONE);
                                if (giftPack.isTimeout && AccountHandler.getInstance().getLoginUser().getAiaiNum().equals(giftPack.ownerAiaiNum) && giftPack.leftCount > 0) {
                                    timeoutView.setVisibility(View.VISIBLE);
                                    timeoutView.setText(R.string.gift_pack_timeout_sys_recycle);
                                }
                                adapter.notifyDataSetChanged();
                                loadingLayout.onHide();
                            }
                        } else {
                            flexibleSchemeGrabInfo = FlexibleSchemeGrabInfo.parse(data);
                            if (flexibleSchemeGrabInfo != null && !TextUtils.isEmpty(flexibleSchemeGrabInfo.id)) {
                                timeoutView.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                                loadingLayout.onHide();
                            }
                        }
                    } else {
                        if (!flexibleScheme) {
                            // This local shadows the field and is used only for its grabList; the
                            // header data from page 0 is kept.
                            GiftPack giftPack = GiftPack.parseJson(data);
                            if (giftPack != null && giftPack.grabList.size() > 0) {
                                GiftPackInfoActivity.this.giftPack.grabList.addAll(giftPack.grabList);
                            } else {
                                noMoreData = true;
                                adapter.onNomoreData();
                                // Same fit-on-screen test as the chain branch: drop the footer if
                                // all rows are visible, otherwise keep it for the no-more text.
                                if (listView.getFirstVisiblePosition() <= 0 && listView.getLastVisiblePosition() >= listView.getCount() - 1 - (adapter.isEndlessEnable() ? 1 : 0)) {
                                    adapter.disableEndless();
                                } else {
                                    adapter.enableEndless();
                                }
                            }
                            // After appending, the banner is checked again and the list refreshed
                            // using the page-0 pack stored in the field.
                            if (GiftPackInfoActivity.this.giftPack != null && !TextUtils.isEmpty(GiftPackInfoActivity.this.giftPack.id)) {
                                timeoutView.setVisibility(View.GONE);
                                if (GiftPackInfoActivity.this.giftPack.isTimeout && AccountHandler.getInstance().getLoginUser().getAiaiNum().equals(GiftPackInfoActivity.this.giftPack.ownerAiaiNum) && GiftPackInfoActivity.this.giftPack.leftCount > 0) {
                                    timeoutView.setVisibility(View.VISIBLE);
                                    timeoutView.setText(R.string.gift_pack_timeout_sys_recycle);
                                }
                                adapter.notifyDataSetChanged();
                                loadingLayout.onHide();
                            }
                        } else {
                            // The local again shadows the field, and only its grabInfoList is
                            // appended to the stored page-0 data.
                            FlexibleSchemeGrabInfo flexibleSchemeGrabInfo = FlexibleSchemeGrabInfo.parse(data);
                            if (flexibleSchemeGrabInfo != null && flexibleSchemeGrabInfo.grabInfoList.size() > 0) {
                                GiftPackInfoActivity.this.flexibleSchemeGrabInfo.grabInfoList.addAll(flexibleSchemeGrabInfo.grabInfoList);
                            } else {
                                noMoreData = true;
                                adapter.onNomoreData();
                                if (listView.getFirstVisiblePosition() <= 0 && listView.getLastVisiblePosition() >= listView.getCount() - 1 - (adapter.isEndlessEnable() ? 1 : 0)) {
                                    adapter.disableEndless();
                                } else {
                                    adapter.enableEndless();
                                }
                            }
                            if (GiftPackInfoActivity.this.flexibleSchemeGrabInfo != null && !TextUtils.isEmpty(GiftPackInfoActivity.this.flexibleSchemeGrabInfo.id)) {
                                timeoutView.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                                loadingLayout.onHide();
                            }
                        }
                    }
                    // Advances after any ret-0 response, including an empty later page or a page 0
                    // that parsed without an id.
                    pageIndex++;
                } else {
                    onFailure(statusCode, headers, null, response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed body is reported like a server error, with the parse exception as
                // the throwable.
                onFailure(statusCode, headers, e, response);
            }
            // Cleared on every path, including after onFailure, which already clears it, so the
            // next scroll can request again.
            loading = false;
        }
    }
}
