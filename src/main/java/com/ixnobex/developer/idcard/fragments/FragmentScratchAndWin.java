/*
 * Runs a scratch-card game: the user picks one of three balls, the chosen ball animates, and when
 * the animation ends the scratch pad replaces the balls. getPrize, run in onStart, decides the
 * outcome beforehand and fills the hidden result texts. Those texts appear on the first touch of
 * the scratch view. Scratching past 35 percent reveals the whole card, and when scratching ends a
 * button appears labelled Redeem or OK. A win goes through a non-cancelable dialog, and both
 * outcomes end in redirection. redirection picks the next screen from the device language and from
 * whether the game was opened from the ideals page. wonPrize, mPercentage, LOCATION_PIN and
 * isFromIdeals are the state shared across these steps.
 */
package com.ixnobex.developer.idcard.fragments;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnobex.developer.idcard.ActivityMenu;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.app.AdvertisementService;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.model.MyPrize;
import com.ixnobex.developer.idcard.model.PrizeModel;
import com.ixnobex.developer.idcard.ui.ScratchViewLib.WScratchView;
import com.ixnobex.developer.idcard.util.Const;

/**
 * A simple {@link Fragment} subclass.
 */
public class FragmentScratchAndWin extends Fragment implements View.OnClickListener, ActivityMenu.onFragmentBackButtonPressedListener {

    LinearLayout ballContainer, first_ball, second_ball, third_ball;
    RelativeLayout scratchPad;
    TextView titleTextView, selectBallTextView, winnerOrNot, wonPrizeDes;
    Button okRedeem;
    WScratchView wScratchView;
    /**
     * Set only by getPrize; it decides the button label and whether the dialog is shown before
     * redirection.
     */
    boolean wonPrize = false;
    /**
     * Replaced in getPrize by the result of MyPrize.getPrize, which may be null; null means no
     * prize.
     */
    PrizeModel prizeModel = new PrizeModel();
    /**
     * True when the "is_ideal" argument was set. It selects the back-button target and the frames
     * and back-stack handling that redirection uses.
     */
    boolean isFromIdeals = false;
    /**
     * Last scratch percentage reported by the scratch view; pinned to 100 once the reveal
     * threshold is crossed.
     */
    private float mPercentage = 0.0f;
    /**
     * Stays "0" until getPrize stores the sponsor id; it is handed to the feedback screen as
     * "location_pin".
     */
    private String LOCATION_PIN = "0";

    public FragmentScratchAndWin() {
        // Required empty public constructor
    }

    AdvertisementService service;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scratch_and_win, container, false);

        // Without arguments isFromIdeals keeps its default of false, so the flow behaves as if
        // opened from the menu.
        if (getArguments() != null) {
            isFromIdeals = getArguments().getBoolean("is_ideal", false);
        }

        initiateUi(view);
        return view;
    }

    private void initiateUi(View view) {
        // Fetched here in onCreateView, so it is already set when onStart and onResume call stop
        // on it.
        service = AdvertisementService.getInstance(getContext());
        ballContainer = (LinearLayout) view.findViewById(R.id.ball_container);
        first_ball = (LinearLayout) view.findViewById(R.id.first_ball_container);
        second_ball = (LinearLayout) view.findViewById(R.id.second_ball_container);
        third_ball = (LinearLayout) view.findViewById(R.id.third_ball_container);
        titleTextView = (TextView) view.findViewById(R.id.title);
        selectBallTextView = (TextView) view.findViewById(R.id.select_ball);
        first_ball.setOnClickListener(this);
        second_ball.setOnClickListener(this);
        third_ball.setOnClickListener(this);
        scratchPad = (RelativeLayout) view.findViewById(R.id.scratch_pad);
        wScratchView = (WScratchView) view.findViewById(R.id.scratch_completed_scratch_view);
        okRedeem = (Button) view.findViewById(R.id.ok_or_redeem);
        okRedeem.setVisibility(View.INVISIBLE);
        winnerOrNot = (TextView) view.findViewById(R.id.winner_or_not);
        wonPrizeDes = (TextView) view.findViewById(R.id.won_prize_desc);
        winnerOrNot.setVisibility(View.INVISIBLE);
        wonPrizeDes.setVisibility(View.INVISIBLE);
        // img_back belongs to the host activity's layout. If it is missing, the resulting
        // NullPointerException is caught and the back button is left unwired.
        try {
            getActivity().findViewById(R.id.img_back).setVisibility(View.VISIBLE);
            if (isFromIdeals) {
                getActivity().findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Inclusive pop removes the "ideal" back-stack entry itself as well as
                            // everything above it.
                            getActivity().getSupportFragmentManager().popBackStack("ideal", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                getActivity().findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            replaceFragment(new FrgmentIdcard());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View view) {
        // The chosen ball gets the selected background and an animation; whichever animation ends
        // triggers setScratchPad. The first ball hides the others with GONE, which frees their
        // layout space. The second and third use INVISIBLE, which keeps it.
        switch (view.getId()) {
            case R.id.first_ball_container:
                second_ball.setVisibility(View.GONE);
                third_ball.setVisibility(View.GONE);
                // setBackground only exists from Jelly Bean on; older devices use the deprecated
                // setBackgroundDrawable.
                if (Const.CURRENT_API < Build.VERSION_CODES.JELLY_BEAN) {
                    first_ball.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_select));
                } else {
                    first_ball.setBackground(getResources().getDrawable(R.drawable.round_select));
                }
                Animation move_down = initializeAnim(R.anim.move_down, 800L);
                first_ball.setAnimation(move_down);
                break;
            case R.id.second_ball_container:
                first_ball.setVisibility(View.INVISIBLE);
                third_ball.setVisibility(View.INVISIBLE);
                if (Const.CURRENT_API < Build.VERSION_CODES.JELLY_BEAN) {
                    second_ball.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_select));
                } else {
                    second_ball.setBackground(getResources().getDrawable(R.drawable.round_select));
                }
                Animation move_left = initializeAnim(R.anim.move_left, 1000L);
                second_ball.setAnimation(move_left);

                break;
            case R.id.third_ball_container:
                first_ball.setVisibility(View.INVISIBLE);
                second_ball.setVisibility(View.INVISIBLE);
                if (Const.CURRENT_API < Build.VERSION_CODES.JELLY_BEAN) {
                    third_ball.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_select));
                } else {
                    third_ball.setBackground(getResources().getDrawable(R.drawable.round_select));
                }
                Animation move_right = initializeAnim(R.anim.move_right, 1000L);
                third_ball.setAnimation(move_right);
                break;
        }
    }

    private Animation initializeAnim(int ref, long duration) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), ref);
        // The duration passed in overrides the one in the animation resource: 800 ms for the first
        // ball, 1000 ms for the other two.
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Switching to the scratch pad is tied to the animation's end, so a ball tap with
                // no animation running never shows the pad.
                setScratchPad();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        return animation;
    }

    private void setScratchPad() {
        selectBallTextView.setVisibility(View.INVISIBLE);
        ballContainer.setVisibility(View.GONE);
        scratchPad.setVisibility(View.VISIBLE);
        // Returning false lets the touch fall through to the scratch view, so the texts are
        // revealed without blocking scratching.
        wScratchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                winnerOrNot.setVisibility(View.VISIBLE);
                wonPrizeDes.setVisibility(View.VISIBLE);
                return false;
            }
        });

        wScratchView.setOnScratchCallback(new WScratchView.OnScratchCallback() {
            @Override
            public void onScratch(float percentage) {
                mPercentage = percentage;
                // Above 35 percent the whole card is cleared and mPercentage is pinned to 100.
                // Example: 36.2 becomes 100, while 30 stays 30 and the button will not appear.
                if (mPercentage > 35) {
                    wScratchView.setScratchAll(true);
                    mPercentage = 100;
                }
            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onDetach(boolean fromUser) {
                // The button only appears after the threshold was crossed in onScratch; ending a
                // shorter scratch leaves it hidden.
                if (mPercentage == 100) {
                    okRedeem.setVisibility(View.VISIBLE);
                    if (wonPrize) {
                        okRedeem.setText(getString(R.string.redeem));
                    } else {
                        okRedeem.setText(getString(R.string.ok));
                    }
                }
            }
        });

        okRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (wonPrize) {
                    // On API levels above Lollipop MR1 the device-default alert theme is used;
                    // otherwise style 0 makes the builder use its default theme.
                    if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        popUp(android.R.style.Theme_DeviceDefault_Dialog_Alert);
                    } else {
                        popUp(0);
                    }
                } else {
                    redirection();
                }
            }
        });
    }

    private void redirection() {
        if (IdCard.isDeviceLanguageEnglish()) {
            /**Showing feedback fragment when app is in english language: in the menu frame when not
             * from ideals page, in the home frame when from ideals page.
             * If app is not in english language then go back to the id card page, or pop back to ideals.**/
            if (!isFromIdeals) {
                replace(new FragmentFeedback());
            } else {
                replaceFrag(new FragmentFeedback());
            }
        } else {
            if (!isFromIdeals) {
                replaceFragment(new FrgmentIdcard());
            } else {
                replaceToIdeals();
            }
        }
    }

    /**
     * Used only for a win or loss started from the ideals page. The feedback fragment goes into
     * home_frame with the "ideal" flag, and the step is added to the back stack.
     */
    private void replaceFrag(Fragment fragment) {
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("ideal", isFromIdeals);
            fragment.setArguments(bundle);
            try {
                FragmentManager ft = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = ft.beginTransaction();
                fragmentTransaction.replace(R.id.home_frame, fragment);

                // Commit is done inside the try because commit throws IllegalStateException after
                // the activity has saved its state; the exception is only logged.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    private void replaceToIdeals() {
        // Ends the game by unwinding the back stack to before the "ideal" entry instead of pushing
        // a new fragment.
        getActivity().getSupportFragmentManager().popBackStack("ideal", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Menu-frame path to feedback. It passes the sponsor id from getPrize and marks the fragment
     * as opened from the play page.
     */
    private void replace(Fragment fragment) {
        if (getActivity() != null) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("location_pin", LOCATION_PIN);
                bundle.putBoolean("is_from_play_page", true);
                fragment.setArguments(bundle);
                FragmentManager ft = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = ft.beginTransaction();
                fragmentTransaction.replace(R.id.menu_frame, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    private void popUp(int style) {
        if (getActivity() != null) {
            // setCancelable(false) means the only way out is the continue button, which always
            // leads on to redirection.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), style)
                    .setTitle(getString(R.string.mahalo))
                    .setMessage(getString(R.string.contact_user))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.continue_button_text), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            redirection();
                        }
                    });
            alertDialog.show();
        }
    }

    /**
     * Menu-frame replacement with no arguments; used for the loss path, the back arrow and the
     * hardware back button when not coming from ideals.
     */
    private void replaceFragment(Fragment fragment) {
        if (getActivity() != null) {
            try {
                FragmentManager ft = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = ft.beginTransaction();
                fragmentTransaction.replace(R.id.menu_frame, fragment);

                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void OnBackButtonPressed() {
        // Goes to the id card screen in menu_frame whether or not the game was opened from ideals.
        replaceFragment(new FrgmentIdcard());
    }

    @Override
    public void onStart() {
        // Called before super.onStart and again in onResume; service was set in onCreateView,
        // which runs before both.
        service.stop();
        super.onStart();
        if (isFromIdeals) {
            try {
                getActivity().findViewById(R.id.activity_home_logo).setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs on every start after the views exist, so returning to the fragment asks MyPrize
        // again and resets wonPrize and the result texts.
        getPrize();
    }

    @Override
    public void onResume() {
        service.stop();
        super.onResume();
    }

    private void getPrize() {
        MyPrize prize = new MyPrize();
        prizeModel = prize.getPrize();
        // Taken from the same MyPrize instance as the prize; it is used later by replace when the
        // user wins or loses in English.
        LOCATION_PIN = prize.getSponsorId();
        if (prizeModel != null) {
            wonPrize = true;
            winnerOrNot.setText(getString(R.string.winner_yes));
            // The "" + prefix turns a null name into the text "null" rather than throwing.
            wonPrizeDes.setText("" + prizeModel.getName());
            Log.e("FragmentScratchAndWin ", " " + prizeModel.toString());
        } else {
            winnerOrNot.setText(getString(R.string.winner_no));
            wonPrizeDes.setText(getString(R.string.better_luck_nexxt_time));
            wonPrize = false;
        }

    }
}
