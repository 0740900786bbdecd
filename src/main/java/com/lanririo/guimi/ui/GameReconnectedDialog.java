/*
 * A full-screen dialog with three dots that animate while it is shown, plus an exit text whose tap
 * is passed to a listener. The views are bound and the dot handler is created in onCreate, which
 * Android's Dialog runs during the first show(). show() resets the counter and starts a
 * self-posting 500 ms loop, and dismiss() removes the pending message to stop it. The tip view is
 * bound only in onCreate, so setTip needs the dialog to have been shown at least once.
 */
package com.lanririo.guimi.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.widget.BaseDialog;

public class GameReconnectedDialog extends BaseDialog {
    @BindView(R.id.reconnet_exit_tx)
    TextView reconnetExitTx;
    @BindView(R.id.white_point_1)
    View whitePoint1;
    @BindView(R.id.white_point_2)
    View whitePoint2;
    @BindView(R.id.white_point_3)
    View whitePoint3;
    @BindView(R.id.tip)
    TextView tip;

    /**
     * Optional; when it is null, a tap on the exit text does nothing.
     */
    ExitButtonClickListener listener;
    Handler handler;
    /**
     * Selects how many dots are lit, kept in the range 0 to 2.
     */
    int pointIndex = 0;

    public GameReconnectedDialog(Context context) {
        super(context);
    }

    public void setListener(ExitButtonClickListener listener) {
        this.listener = listener;
    }

    public void setTip(String tip) {
        this.tip.setText(tip);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_game_reconnect);
        ButterKnife.bind(this);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Cycles the three loading dots every 500 ms
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // After show() sets the counter to 0, the first tick makes it 1 (two dots), then 2
                // (three dots), then 3, which wraps to 0 (one dot), so the visible cycle starts at
                // two dots.
                pointIndex = pointIndex + 1;
                if (pointIndex >= 3) {
                    pointIndex = 0;
                }

                switch (pointIndex) {
                    case 0:
                        whitePoint1.setVisibility(View.VISIBLE);
                        whitePoint2.setVisibility(View.INVISIBLE);
                        whitePoint3.setVisibility(View.INVISIBLE);
                        break;

                    case 1:
                        whitePoint1.setVisibility(View.VISIBLE);
                        whitePoint2.setVisibility(View.VISIBLE);
                        whitePoint3.setVisibility(View.INVISIBLE);
                        break;

                    case 2:
                        whitePoint1.setVisibility(View.VISIBLE);
                        whitePoint2.setVisibility(View.VISIBLE);
                        whitePoint3.setVisibility(View.VISIBLE);
                        break;
                }

                // Re-posting message 0 keeps the loop alive. removeMessages(0) in show() and the
                // null-token clear in dismiss() rely on it being the only message used.
                handler.sendEmptyMessageDelayed(0, 500);
            }
        };
    }

    @Override
    public void show(){
        super.show();
        pointIndex = 0;
        // A show() while showing drops the pending tick first, so only one loop runs.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 500);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Drops the pending tick, which ends the self-posting loop; show() starts it again. Before
        // the first show there is no handler and no tick.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @OnClick(R.id.reconnet_exit_tx)
    public void onViewClicked() {
        // A click with no listener set is ignored.
        if (listener != null) {
            listener.onExitButtonClick();
        }
    }

    public interface ExitButtonClickListener {
        void onExitButtonClick();
    }
}
