/*
 * Opens one of three full-screen fragment pages, chosen by the integer passed through buildIntent.
 * onCreate reads the type before the title bar and fragments are set up. convertFragment then sets
 * the title and puts a new fragment instance into the container. The wish mall page also shows a
 * title-bar icon that opens WishPersonInfoActivity.
 */
package com.lanririo.guimi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.fragments.GameExchangeFragment;
import com.lanririo.guimi.ui.fragments.GameLobbyFragment;
import com.lanririo.guimi.ui.fragments.IndianaMallFragment;
import com.lanririo.guimi.ui.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class WalletSkipPageActivity extends BaseActionBarActivity {

	/**
	 * Read from the "page_type" extra that buildIntent puts in the intent, so a recreated screen
	 * shows the same page. The values are 0 for games, 1 for the wish mall and 2 for the exchange
	 * center. Any other value leaves the container empty with no title set.
	 */
	private int pageType;
	private FrameLayout container;
	List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra falls back to 0, which opens the games page.
		pageType = getIntent().getIntExtra("page_type", 0);
		setContentView(R.layout.activity_wallet_skip_page);
		// The title bar must be set up before convertFragment, which writes its title and, for the
		// wish mall page, its right icon.
		initTitleBar();
		initView();
		convertFragment();
	}

	private void initView() {
		container = (FrameLayout) findViewById(R.id.awsp_container);
		fragments.add(GameLobbyFragment.newInstance("game"));
		fragments.add(IndianaMallFragment.newInstance("wish_mall"));
		fragments.add(GameExchangeFragment.newInstance("exchange"));
	}

	private void initTitleBar() {
		getTitleBar().display(TitleBar.MODE_BACK);
		getTitleBar().getLeftButton().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * Use this to open the screen, since the type reaches the activity only through its extra.
	 */
	public static Intent buildIntent(final Context context, int type) {
		Intent intent = new Intent(context, WalletSkipPageActivity.class);
		intent.putExtra("page_type", type);
		return intent;
	}

	/**
	 * Each call commits a replace with a newly built fragment, so calling it again swaps in a
	 * fresh page instead of reusing the one shown.
	 */
	public void convertFragment() {

		switch (pageType) {
		case 0:
			getTitleBar().getTitleText().setText(getString(R.string.game));
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.awsp_container,
							GameLobbyFragment.newInstance("game")).commit();
			break;
		case 1:
			getTitleBar().getTitleText().setText("许愿商城");
			getTitleBar().getRightButton().setVisibility(View.VISIBLE);
			getTitleBar().getRightIcon().setVisibility(View.VISIBLE);
			getTitleBar().getRightIcon().setVisibility(View.VISIBLE);
			// The cast requires the right icon's parent to be a LinearLayout; the width and height
			// are written into the icon's existing params object.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getTitleBar()
					.getRightIcon().getLayoutParams();
			lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			getTitleBar().getRightIcon().setImageResource(
					R.drawable.icon_person_wishi_info);
			// The icon opens the user's wish info screen with no extras.
			getTitleBar().getRightIcon().setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									WalletSkipPageActivity.this,
									WishPersonInfoActivity.class);
							startActivity(intent);
						}
					});

			// replace drops any fragment already in the container before adding the wish mall
			// page.
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.awsp_container,
							IndianaMallFragment.newInstance("wish_mall"))

					.commit();
			break;
		case 2:
			getTitleBar().getTitleText().setText(
					getString(R.string.exchargeCenter));
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.awsp_container,
							GameExchangeFragment.newInstance("exchange"))
					.commit();
			break;
		// Any other type leaves the title bar in back mode with an empty container.
		default:
			break;
		}
	}

}
