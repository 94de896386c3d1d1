/*
 * Builds the campus home screen: an advert carousel, a panel showing whether a utility account is
 * bound, and a grid of service tiles. Each time the fragment becomes visible, loadData starts two
 * asynchronous requests: one for the account (which fills the panels and, the first time only, the
 * tile list) and one for the carousel adverts. showTools turns the tools list into rows of three
 * tiles separated by splitter views, and toolClick routes a tapped tile by its numeric id to an
 * activity, a web page or a toast. The account response also stores the account number in the
 * runtime cache, which the electricity query tile reads later.
 */
package com.norsalin.campuslife.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.renvivex.network.Request;
import com.renvivex.utils.F;
import com.renvivex.utils.ui.Toast;
import com.norsalin.campuslife.CampuslifeApplication;
import com.norsalin.campuslife.R;
import com.norsalin.campuslife.cache.ACIDCache;
import com.norsalin.campuslife.cache.DormManageUrlCache;
import com.norsalin.campuslife.cache.JacountnoCache;
import com.norsalin.campuslife.common.DataUtils;
import com.norsalin.campuslife.common.Global;
import com.norsalin.campuslife.common.MyResponseHandler;
import com.norsalin.campuslife.type.ToolsType;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//首页
public class MainFragment extends Fragment {
    /**
     * Carousel whose pages are built from advers; the click listener indexes advers by page
     * position, so both must stay in step.
     */
    private ConvenientBanner banner;
    /**
     * Advert rows from the server; each row's "src" key is the image that is loaded and its "href"
     * key is the page opened on tap.
     */
    private List<Map<String, Object>> advers = new ArrayList<>();
    /**
     * Only one of these two panels is visible at a time: unbindView when no account number is
     * known, bindView when one is.
     */
    private LinearLayout unbindView, bindView;
    private TextView balanceView, roomNameView, accountNameView;
    private LinearLayout gridView;
    /**
     * Tool rows, each a map with string values for "id", "modalname" and "isused". showTools
     * appends a "more" entry and blank fillers to it, so it holds more than the server sent.
     */
    private List<Map<String, Object>> tools = new ArrayList<>();
    /**
     * Set after the first successful account response has rebuilt the tile grid, so later reloads
     * refresh the panels but leave the tiles alone.
     */
    private boolean toolsOK = false;
    private View view;
    /**
     * Base URL for the electricity query page, taken from the account response only when an
     * account is bound and the key is present; until then it stays null.
     */
    private String elecqUrl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in a field so onHiddenChanged can tell whether the view exists
        // yet.
        view = inflater.inflate(R.layout.fragment_main, container, false);

        //绑定控件
        banner = (ConvenientBanner) view.findViewById(R.id.convenientBanner);
        unbindView = (LinearLayout) view.findViewById(R.id.fragment_main_unbind);
        Button bindButton = (Button) view.findViewById(R.id.fragment_main_unbind_bind);
        bindView = (LinearLayout) view.findViewById(R.id.fragment_main_bind);
        balanceView = (TextView) view.findViewById(R.id.fragment_main_balance);
        roomNameView = (TextView) view.findViewById(R.id.fragment_main_room_name);
        accountNameView = (TextView) view.findViewById(R.id.fragment_main_repair_count);
        gridView = (LinearLayout) view.findViewById(R.id.fragment_main_tools);

        //轮播单张图片控件点击处理
        banner.setPageIndicator(new int[]{R.mipmap.point_unselect_6, R.mipmap.point_select_6});
        // Opens the tapped advert's "href" in the in-app web view, titled with the app name.
        banner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                // The position i indexes straight into advers, the same list passed to
                // banner.setPages in loadData.
                Map<String, Object> adver = advers.get(i);
                Intent intent = new Intent(getActivity(), WebviewActivity.class);
                intent.putExtra("title", getString(R.string.app_name));
                intent.putExtra("url", adver.get("href").toString());
                startActivity(intent);
            }
        });

        //绑定JACOUNT
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the server for the account binding page; the page opens only when the
                // response parses, and every failure path ends in the same toast.
                DataUtils.jacountChargeService(new MyResponseHandler() {
                    @Override
                    protected void OnSuccess(JSONObject response) throws JSONException {
                        try {
                            // The binding page URL comes from the first row of result1. A missing
                            // or malformed row opens nothing and shows the failure toast.
                            JSONObject result = response.getJSONObject("data").getJSONArray("result1").getJSONObject(0);
                            Intent intent = new Intent(getActivity(), WebviewActivity.class);
                            intent.putExtra("title", "绑定JACOUNT");
                            intent.putExtra("url", result.getString("jacounturl"));
                            getActivity().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.show("获取信息失败");
                        }
                    }

                    @Override
                    protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                        Toast.show("获取信息失败");
                    }

                    @Override
                    public void onException(Request request, Exception e) {
                        Toast.show("获取信息失败");
                    }
                });
            }
        });

        //显示我的服务
        showTools();

        // At this point the grid shows only the "more" tile and fillers; the real tools arrive
        // with the first account response.
        return view;
    }

    /**
     * Data is reloaded each time the fragment resumes while visible and a user is logged in, so
     * the balance and binding state stay current after returning from other screens.
     */
    @Override
    public void onResume() {
        super.onResume();

        //加载数据
        if (!isHidden() && CampuslifeApplication.isLogin)
            loadData();
    }

    /**
     * Covers switching between fragments that are shown or hidden rather than recreated. Unlike
     * onResume, this path does not check the login flag, only that the view has been created.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        //加载数据
        if (view != null && !hidden)
            loadData();
    }

    //显示工具
    private void showTools() {
        //增加"更多"
        Map<String, Object> more = new Hashtable<>();
        // The "more" entry is always marked used, so it gets a tile and a click handler; its id
        // "0" is compared against the ToolsType values like any other id.
        more.put("id", "0");
        more.put("modalname", "更多");
        more.put("isused", "1");
        tools.add(more);

        //处理为3的倍数，最少有3行
        int all = 9;
        // Pads the grid to a multiple of three tiles with at least nine. For example, 10 entries
        // give 10 % 3 = 1, so all = 10 + 2 = 12 and two fillers are added; 7 entries pad to 9; 12
        // entries stay at 12.
        if (tools.size() > 9) {
            if (tools.size() % 3 == 0)
                all = tools.size();
            else
                all = tools.size() + (3 - tools.size() % 3);
        }
        while (tools.size() < all) {
            // Fillers use isused "2", so they show an empty tile and toolClick ignores them.
            Map<String, Object> filler = new Hashtable<>();
            filler.put("id", "-1");
            filler.put("modalname", "");
            filler.put("isused", "2");
            tools.add(filler);
        }

        //生成列表
        gridView.removeAllViews();
        // A row holds three tiles and two vertical splitters, five children in all. When a row
        // reaches five children, the next tile starts a new row. Because the padding makes the
        // tile count a multiple of three, every row ends up full.
        LinearLayout rowView = null;
        for (int i = 0; i < tools.size(); i++) {
            Map<String, Object> tool = tools.get(i);

            //添加横线
            if (rowView == null || rowView.getChildCount() >= 5) {
                // Each new row is added to gridView together with a horizontal splitter, so every
                // row, the last included, has a line below it.
                rowView = new LinearLayout(getActivity());
                rowView.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rowView.setLayoutParams(params);
                gridView.addView(rowView);

                View splitter = getActivity().getLayoutInflater().inflate(R.layout.splitter_horizontal, gridView, false);
                gridView.addView(splitter);
            }

            // The tile layout is inflated with rowView as its parent only to resolve layout
            // params; it is added to the row explicitly further down.
            View toolView = getActivity().getLayoutInflater().inflate(R.layout.item_fragment_main_tools, rowView, false);
            ImageView imageView = (ImageView) toolView.findViewById(R.id.item_image);
            TextView nameView = (TextView) toolView.findViewById(R.id.item_name);
            // Only entries marked "1" get a name and an icon; other entries are left blank but
            // still take up a cell.
            if (tool.get("isused").equals("1")) {
                nameView.setText(tool.get("modalname") + "");
                // An id that is missing or not numeric stays -1 and falls through to the final
                // branch, which sets image resource 0.
                int id = -1;
                try {
                    id = Integer.parseInt(tool.get("id").toString());
                } catch (Exception e) {
                }
                if (id == ToolsType.water.getValue())
                    imageView.setImageResource(R.mipmap.icon_main_manage_water);
                else if (id == ToolsType.elec.getValue())
                    imageView.setImageResource(R.mipmap.icon_main_manage_electric);
                else if (id == ToolsType.airc.getValue())
                    imageView.setImageResource(R.mipmap.icon_main_manage_airc);
                else if (id == ToolsType.pay.getValue())
                    imageView.setImageResource(R.mipmap.icon_main_pay);
                else if (id == ToolsType.report.getValue())
                    imageView.setImageResource(R.mipmap.icon_main_repair);
                else if (id == ToolsType.charge.getValue())
                    imageView.setImageResource(R.mipmap.icon_main_charge);
                else if (id == ToolsType.dorm.getValue())
                    imageView.setImageResource(R.mipmap.icon_main_dormitory);
                else if (id == ToolsType.access.getValue())
                    imageView.setImageResource(R.mipmap.icon_main_access_control);
                else if (id == ToolsType.bus.getValue())
                    imageView.setImageResource(R.mipmap.icon_main_bus);
                else if (id == ToolsType.elecq.getValue())
                    imageView.setImageResource(R.mipmap.icon_main_quary_elec);
                else if (id == ToolsType.None.getValue())
                    imageView.setImageResource(R.mipmap.icon_main_more);
                else
                    imageView.setImageResource(0);
            } else {
                imageView.setImageResource(0);
                nameView.setText("");
            }

            // The tile stores its whole map as the view tag; toolClick reads it back to decide
            // what to open.
            toolView.setTag(tool);
            toolView.setOnClickListener(toolClick);
            rowView.addView(toolView);

            //添加竖线
            if ((i + 1) % 3 != 0) {
                // A vertical splitter follows the first and second tile of each group of three.
                // For i = 0 and 1 one is added; for i = 2, (i+1) % 3 == 0, so the row closes
                // without one.
                View splitter = getActivity().getLayoutInflater().inflate(R.layout.splitter_vertical, rowView, false);
                rowView.addView(splitter);
            }
        }
    }

    /**
     * Shared click handler for every tile. It reads the tag map set in showTools, ignores entries
     * not marked "1", and dispatches on the parsed id.
     */
    private View.OnClickListener toolClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tag null means the view was not built by showTools, so there is nothing to dispatch
            // on.
            if (v.getTag() == null)
                return;

            // Unchecked cast; it relies on showTools always tagging tiles with a map.
            Map<String, Object> tool = (Map<String, Object>) v.getTag();
            if (!tool.get("isused").equals("1"))
                return;

            // Same fallback as in showTools: an id that cannot be parsed becomes -1, which matches
            // no branch, so the tap does nothing.
            int tid = -1;
            try {
                tid = Integer.parseInt(tool.get("id").toString());
            } catch (Exception e) {
            }

            //点击服务时跳转服务界面
            if (tid == ToolsType.water.getValue()) {
                Intent intent = new Intent(getActivity(), ControlWaterActivity.class);
                startActivity(intent);
            } else if (tid == ToolsType.elec.getValue()) {
                Intent intent = new Intent(getActivity(), ControlElecActivity.class);
                startActivity(intent);
            } else if (tid == ToolsType.airc.getValue()) {
                Intent intent = new Intent(getActivity(), AircControlActivity.class);
                startActivity(intent);
            } else if (tid == ToolsType.pay.getValue()) {
                // Payment opens only when the cached ACID value is non-empty and not "0"; either
                // of those values produces the explanatory toast instead.
                String acid = (String) Global.getRuntimeCache().getValue(ACIDCache.class);
                if (TextUtils.isEmpty(acid) || "0".equals(acid))
                    Toast.show("未绑定水电账户或该楼栋还未开通手机支付");
                else {
                    Intent intent = new Intent(getActivity(), PayActivity.class);
                    startActivity(intent);
                }
            } else if (tid == ToolsType.report.getValue()) {
                Intent intent = new Intent(getActivity(), RepairActivity.class);
                startActivity(intent);
            } else if (tid == ToolsType.charge.getValue()) {
                // Charging opens its detail screen if the status query returns at least one row in
                // result1, and the list screen otherwise. Failures and exceptions also fall back
                // to the list screen, so a tap always opens a screen.
                DataUtils.chargestatusChargeService(new MyResponseHandler() {
                    @Override
                    protected void OnSuccess(JSONObject response) throws JSONException {
                        JSONArray result1 = response.getJSONObject("data").getJSONArray("result1");
                        if (result1.length() > 0) {
                            Intent intent = new Intent(getActivity(), ChargeDetailActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), ChargeListActivity.class);
                            startActivity(intent);
                        }
                    }

                    @Override
                    protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                        Intent intent = new Intent(getActivity(), ChargeListActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onException(Request request, Exception e) {
                        Intent intent = new Intent(getActivity(), ChargeListActivity.class);
                        startActivity(intent);
                    }
                });
            } else if (tid == ToolsType.dorm.getValue()) {
                // The dormitory page URL is read from the runtime cache, and the tile name is used
                // as the page title.
                String url = (String) Global.getRuntimeCache().getValue(DormManageUrlCache.class);
                Intent intent = new Intent(getActivity(), WebviewActivity.class);
                intent.putExtra("title", tool.get("modalname") + "");
                intent.putExtra("url", url);
                startActivity(intent);
            } else if (tid == ToolsType.access.getValue()) {
                Intent intent = new Intent(getActivity(), WebviewActivity.class);
                intent.putExtra("title", tool.get("modalname") + "");
                intent.putExtra("url", "http://www.baidu.com");
                startActivity(intent);
            } else if (tid == ToolsType.bus.getValue()) {
                Intent intent = new Intent(getActivity(), MapActivity.class);
                intent.putExtra("title", tool.get("modalname") + "");
                startActivity(intent);
            } else if (tid == ToolsType.elecq.getValue()) {
                if (TextUtils.isEmpty(Global.getRuntimeCache().getValue(JacountnoCache.class).toString()))
                    Toast.show("尚未绑定房间");
                else if (TextUtils.isEmpty(elecqUrl))
                    Toast.show("获取数据失败，请稍后重试");
                else {
                    // Reached only when the cached account number is non-empty and elecqUrl has
                    // been set by an account response; either check failing gives its own toast.
                    Intent intent = new Intent(getActivity(), WebviewActivity.class);
                    intent.putExtra("title", tool.get("modalname") + "");
                    // The URL carries the cached account number as uid, plus a random number, so
                    // each load uses a different URL. Example: base "u" and account "A1" give
                    // "u?uid=A1&0.42…".
                    intent.putExtra("url", elecqUrl + "?uid=" + Global.getRuntimeCache().getValue(JacountnoCache.class) + "&" + Math.random());
                    startActivity(intent);
                }
            } else if (tid == ToolsType.None.getValue()) {
                Toast.show("更多精彩,敬请期待...");
            }
        }
    };

    /**
     * Starts the account request and the advert request one after the other without waiting; their
     * responses can arrive in either order, and each updates only its own views.
     */
    private void loadData() {
        //判断是否绑定
        showBind();

        //广告
        DataUtils.adver(new MyResponseHandler() {
            @Override
            protected void OnSuccess(JSONObject response) throws JSONException {
                JSONArray result1 = response.getJSONObject("data").getJSONArray("result1");
                // The list is cleared and refilled in place, because it is the same list handed to
                // the carousel and read by its click listener.
                advers.clear();
                advers.addAll(F.Json.jsonArray2List(result1));

                // Pages are set again on every successful response, with one
                // NetworkImageHolderView created per page.
                banner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                    @Override
                    public NetworkImageHolderView createHolder() {
                        return new NetworkImageHolderView();
                    }
                }, advers);
            }

            @Override
            protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                // The server's own error message is shown as given.
                Toast.show(errorMsg);
            }

            @Override
            public void onException(Request request, Exception e) {
                Toast.show("获取广告失败");
            }
        });
    }

    //账户信息
    private void accountinfo() {
        // Fills the balance and binding panels from the first row of result1. The first successful
        // call also builds the tile grid from result2.
        DataUtils.accountinfo(new MyResponseHandler() {
            @Override
            protected void OnSuccess(JSONObject response) throws JSONException {
                JSONObject result = response.getJSONObject("data");
                JSONObject account = result.getJSONArray("result1").getJSONObject(0);

                // An empty balance string is shown as "--".
                String acbalance = account.getString("acbalance");
                if (acbalance == null || acbalance.equals(""))
                    acbalance = "--";
                balanceView.setText(acbalance);

                //判断是否绑定
                String jacountno = account.getString("jacountno");
                // An account number that is missing or null is normalised to an empty string. That
                // string, stored in the cache next, is what the electricity query tile tests for
                // binding.
                if (jacountno == null)
                    jacountno = "";
                // Cached before the panels are chosen, so the value is set even when it is empty
                // and the unbound panel is shown.
                Global.getRuntimeCache().setValue(JacountnoCache.class, jacountno);
                if (jacountno.equals("")) {
                    unbindView.setVisibility(View.VISIBLE);
                    bindView.setVisibility(View.GONE);

                    //填充数据
                    roomNameView.setText("--");
                    accountNameView.setText("--");
                } else {
                    bindView.setVisibility(View.VISIBLE);
                    unbindView.setVisibility(View.GONE);

                    //填充数据
                    roomNameView.setText(account.getString("jacountroom"));
                    accountNameView.setText(account.getString("jacountname"));
                    // elecqueryurl is optional; if it is absent, any value from an earlier
                    // response is kept.
                    if (account.has("elecqueryurl"))
                        elecqUrl = account.getString("elecqueryurl");
                }

                //加载服务列表
                if (!toolsOK) {
                    // The tool list is rebuilt only on the first successful response because of
                    // the toolsOK flag.
                    JSONArray result2 = result.getJSONArray("result2");
                    // Clearing first removes the "more" entry and fillers that showTools added
                    // earlier; the call below adds them again.
                    tools.clear();
                    for (int i = 0; i < result2.length(); i++) {
                        JSONObject jsonObject = result2.getJSONObject(i);
                        Map<String, Object> tool = new Hashtable<>();
                        // A missing key gets a default: id "-1", name "" and isused "2". With
                        // isused "2" the entry is dropped by the filter below.
                        if (jsonObject.has("id"))
                            tool.put("id", jsonObject.getString("id"));
                        else
                            tool.put("id", "-1");
                        if (jsonObject.has("modalname"))
                            tool.put("modalname", jsonObject.getString("modalname"));
                        else
                            tool.put("modalname", "");
                        if (jsonObject.has("isused"))
                            tool.put("isused", jsonObject.getString("isused"));
                        else
                            tool.put("isused", "2");

                        //只添加使用的工具
                        if (tool.get("isused").equals("1"))
                            tools.add(tool);
                    }
                    // showTools appends "more" and fillers to the filtered list and redraws the
                    // whole grid.
                    showTools();
                    // Set only after the grid is drawn; a failed or thrown request leaves the flag
                    // false, so the next load tries again.
                    toolsOK = true;
                }
            }

            @Override
            protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                // A server error is shown the same way as an unbound account: the unbound panel
                // and "--" placeholders. The cached account number is not touched.
                unbindView.setVisibility(View.VISIBLE);
                bindView.setVisibility(View.GONE);

                //填充数据
                roomNameView.setText("--");
                accountNameView.setText("--");
            }

            @Override
            public void onException(Request request, Exception e) {
                unbindView.setVisibility(View.VISIBLE);
                bindView.setVisibility(View.GONE);

                //填充数据
                roomNameView.setText("--");
                accountNameView.setText("--");
            }
        });
    }

    //判断是否绑定房间
    private void showBind() {
        accountinfo();
    }

    /**
     * Carousel page holder. createView makes one image view per page, and UpdateUI loads that
     * page's "src" into it with Glide.
     */
    public class NetworkImageHolderView implements com.bigkoo.convenientbanner.holder.Holder<Map<String, Object>> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            // The ImageView is kept in a field because UpdateUI is called later for the same
            // holder and draws into it.
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, Map<String, Object> data) {
            Glide.with(context).load(data.get("src")).into(imageView);
        }
    }

    /**
     * View holder for ImageAdapter; it caches the tile's icon and name views so a recycled view
     * skips findViewById.
     */
    private class ImageHolder {
        private ImageView imageView;
        private TextView nameView;
    }

    /**
     * List adapter over tool maps. It builds tiles from the same layout as showTools and chooses
     * icons by the same id comparisons for the ids it checks; any other id gets resource 0.
     */
    private class ImageAdapter extends BaseAdapter {
        private List<Map<String, Object>> dataSource;

        public ImageAdapter(List<Map<String, Object>> dataSource) {
            this.dataSource = dataSource;
        }

        @Override
        public int getCount() {
            return dataSource.size();
        }

        @Override
        public Map<String, Object> getItem(int position) {
            return dataSource.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the item id, so ids are only as stable as the order of the
            // list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageHolder imageHolder;
            // A new view is inflated only when there is none to recycle; a recycled view already
            // carries its ImageHolder as its tag.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_fragment_main_tools, parent, false);
                imageHolder = new ImageHolder();
                imageHolder.imageView = (ImageView) convertView.findViewById(R.id.item_image);
                imageHolder.nameView = (TextView) convertView.findViewById(R.id.item_name);
                convertView.setTag(imageHolder);
            } else {
                imageHolder = (ImageHolder) convertView.getTag();
            }

            Map<String, Object> tool = dataSource.get(position);
            // As in showTools, entries not marked "1" are cleared rather than hidden. A recycled
            // view therefore never keeps the previous item's icon or name.
            if (tool.get("isused").equals("1")) {
                imageHolder.nameView.setText(tool.get("modalname") + "");
                int id = -1;
                try {
                    id = Integer.parseInt(tool.get("id").toString());
                } catch (Exception e) {
                }
                if (id == ToolsType.water.getValue())
                    imageHolder.imageView.setImageResource(R.mipmap.icon_main_manage_water);
                else if (id == ToolsType.elec.getValue())
                    imageHolder.imageView.setImageResource(R.mipmap.icon_main_manage_electric);
                else if (id == ToolsType.airc.getValue())
                    imageHolder.imageView.setImageResource(R.mipmap.icon_main_manage_airc);
                else if (id == ToolsType.pay.getValue())
                    imageHolder.imageView.setImageResource(R.mipmap.icon_main_pay);
                else if (id == ToolsType.report.getValue())
                    imageHolder.imageView.setImageResource(R.mipmap.icon_main_repair);
                else if (id == ToolsType.charge.getValue())
                    imageHolder.imageView.setImageResource(R.mipmap.icon_main_charge);
                else if (id == ToolsType.dorm.getValue())
                    imageHolder.imageView.setImageResource(R.mipmap.icon_main_dormitory);
                else if (id == ToolsType.access.getValue())
                    imageHolder.imageView.setImageResource(R.mipmap.icon_main_access_control);
                else if (id == ToolsType.None.getValue())
                    imageHolder.imageView.setImageResource(R.mipmap.icon_main_more);
                else
                    imageHolder.imageView.setImageResource(0);
            } else {
                imageHolder.imageView.setImageResource(0);
                imageHolder.nameView.setText("");
            }

            return convertView;
        }
    }
}
