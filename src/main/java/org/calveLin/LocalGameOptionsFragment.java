/*
 * Builds the new-game form and turns it into a stored game. The form has board size, handicap,
 * komi and the two player names. The plus and minus buttons keep handicap and komi consistent with
 * each other and with the board size: handicap moves straight between 0 and 2, stays at or below 5
 * on 9x9 and at or below 9 otherwise, and komi is reset for the board when handicap is 0. The
 * launch button writes the game through the GoDbAdapter opened in onCreateView, then starts
 * PlayLocalGame in game mode. That adapter is closed in onDestroyView, and the soft keyboard is
 * hidden on launch, stop and hide.
 */
package org.calveLin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.elriRia.R;

public class LocalGameOptionsFragment extends Fragment
{
    /**
     * Root of the inflated form. The click handlers look up the handicap and komi fields through
     * it on every click, so they always read the current text.
     */
    private View mView;
	/**
	 * Opened in onCreateView and used by the launch handler. It must stay open until onDestroyView
	 * closes it.
	 */
	private GoDbAdapter mDbHelper;
	TextView mWhiteNameView;
	TextView mBlackNameView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
	    mView = inflater.inflate(R.layout.play_menu, container, false);

		mDbHelper = new GoDbAdapter(getActivity());
		mDbHelper.open();

		View handicapMinusButton = mView.findViewById(R.id.handicap_minus);
		handicapMinusButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Integer handicap;
						EditText handicapView = (EditText) mView
								.findViewById(R.id.handicap);
						handicap = Integer.parseInt(handicapView.getText()
								.toString());
						EditText komiEdit = (EditText) mView
								.findViewById(R.id.komi);
						// Going down from 2 lands on 0, with no handicap of 1, and puts back the
						// board's no-handicap komi: the small-board default on 9 or 13, the
						// standard default otherwise. Above 2 the value drops by one, e.g. 4 → 3.
						// At 0 nothing changes.
						if (handicap == 2) {
							handicapView.setText("0");
							int radiogroup_id = ((RadioGroup) mView
									.findViewById(R.id.radioGroup))
									.getCheckedRadioButtonId();
							if (radiogroup_id == R.id.nineButton
									|| radiogroup_id == R.id.thirteenButton)
								komiEdit
										.setText(SGF.SMALL_BOARD_DEFAULT_KOMI
												.toString());
							else
								komiEdit.setText(SGF.DEFAULT_KOMI.toString());
						} else if (handicap > 2) {
							handicap = handicap - 1;
							handicapView.setText(String.valueOf(handicap));
						}
					}
				});

		View handicapPlusButton = mView.findViewById(R.id.handicap_plus);
		handicapPlusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Integer handicap;
				int radiogroup_id = ((RadioGroup) mView
						.findViewById(R.id.radioGroup))
						.getCheckedRadioButtonId();
				EditText handicapView = (EditText) mView
						.findViewById(R.id.handicap);
				handicap = Integer.parseInt(handicapView.getText().toString());
				EditText komiEdit = (EditText) mView.findViewById(R.id.komi);
				// From 0 the value jumps to 2 and komi becomes the handicap komi. Otherwise it
				// rises only below the cap: on 9x9, 4 → 5 but 5 stays 5; on other boards, 8 → 9
				// and 9 stays.
				if (handicap == 0) {
					handicapView.setText("2");
					komiEdit.setText(SGF.HANDICAP_KOMI.toString());
				} else if ((radiogroup_id == R.id.nineButton && handicap < 5)
						|| (radiogroup_id != R.id.nineButton && handicap < 9)) {
					handicap = handicap + 1;
					handicapView.setText(String.valueOf(handicap));
				}
			}
		});

		View komiPlusButton = mView.findViewById(R.id.komi_plus);
		komiPlusButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				SGF.Real komi;
				EditText komiEdit = (EditText) mView.findViewById(R.id.komi);
				komi = SGF.Real.parseReal(komiEdit.getText().toString());
				// Adds half a point only while the maximum is still greater than the current komi,
				// so a komi already at the maximum is left as it is.
				if (SGF.MAXIMUM_KOMI.isGreater(komi))
				{
					komi = komi.add(SGF.HALF_POINT_KOMI);
					komiEdit.setText(komi.toString());
				}
			}
		});

		View komiMinusButton = mView.findViewById(R.id.komi_minus);
		komiMinusButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				SGF.Real komi;
				EditText komi_edit = (EditText) mView.findViewById(R.id.komi);
				komi = SGF.Real.parseReal(komi_edit.getText().toString());
				// Mirror of komi plus: subtracts half a point only while komi is above the
				// minimum.
				if (komi.isGreater(SGF.MINIMUM_KOMI))
				{
					komi = komi.substract(SGF.HALF_POINT_KOMI);
					komi_edit.setText(komi.toString());
				}
			}
		});

		View nineButton = mView.findViewById(R.id.nineButton);
		nineButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				EditText handicapView = (EditText) mView
						.findViewById(R.id.handicap);
				int handicap = Integer.parseInt(handicapView
						.getText().toString());
				// Switching to 9x9 clamps a handicap above 5 down to 5, e.g. 7 → 5, without
				// touching komi. Komi is reset only when there is no handicap.
				if (handicap > 5)
					handicapView.setText(String.valueOf(5));
				if (handicap == 0)
				{
					EditText komiEdit = (EditText) mView
							.findViewById(R.id.komi);
					komiEdit.setText(SGF.SMALL_BOARD_DEFAULT_KOMI.toString());
				}
			}
		});

		View thirteenButton = mView.findViewById(R.id.thirteenButton);
		thirteenButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				int handicap;
				EditText handicapView = (EditText) mView
						.findViewById(R.id.handicap);
				handicap = Integer.parseInt(handicapView
						.getText().toString());
				// No clamp is needed here, because the cap of 9 already holds for every board
				// except 9x9.
				if (handicap == 0)
				{
					EditText komiEdit = (EditText) mView
							.findViewById(R.id.komi);
					komiEdit.setText(SGF.SMALL_BOARD_DEFAULT_KOMI.toString());
				}
			}
		});

		View nineteenButton = mView.findViewById(R.id.nineteenButton);
		nineteenButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				int handicap;
				EditText handicapView = (EditText) mView
						.findViewById(R.id.handicap);
				handicap = Integer.parseInt(handicapView
						.getText().toString());
				// With no handicap, 19x19 goes back to the standard default komi.
				if (handicap == 0)
				{
					EditText komiEdit = (EditText) mView
							.findViewById(R.id.komi);
					komiEdit.setText(SGF.DEFAULT_KOMI.toString());
				}
			}
		});

		mWhiteNameView = (TextView) mView.findViewById(R.id.whiteName);
		mWhiteNameView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view,MotionEvent event)
			{
				// Returning false lets the field's own touch handling run after focus is taken, so
				// the cursor and keyboard still behave normally.
				mWhiteNameView.requestFocusFromTouch();
				return false;
			}
		});

		mBlackNameView = (TextView) mView.findViewById(R.id.blackName);
		mBlackNameView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view,MotionEvent event)
			{
				mBlackNameView.requestFocusFromTouch();
				return false;
			}
		});

		Button startGame = (Button) mView.findViewById(R.id.launch);
		startGame.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				int boardSize;
				String whiteName;
				String blackName;
				int handicap;
				SGF.Real komi;
				long mGameId;
				int radiogroup_id = ((RadioGroup) mView
						.findViewById(R.id.radioGroup))
						.getCheckedRadioButtonId();
				// Any checked id other than the 9 or 13 buttons, including none checked, gives a
				// 19 board.
				if (radiogroup_id == R.id.nineButton)
					boardSize = 9;
				else if (radiogroup_id == R.id.thirteenButton)
					boardSize = 13;
				else
					boardSize = 19;
				if (mWhiteNameView != null)
					whiteName = mWhiteNameView.getText().toString();
				else
					whiteName = "";
				// An empty name is replaced by the localized word for the colour.
				if (whiteName.equals(""))
					whiteName = getResources().getText(R.string.white)
							.toString();
				if (mBlackNameView != null)
					blackName = mBlackNameView.getText().toString();
				else
					blackName = "";
				if (blackName.equals(""))
					blackName = getResources().getText(R.string.black)
							.toString();
				handicap = Integer.parseInt(((TextView) mView
						.findViewById(R.id.handicap)).getText()
						.toString());
				komi = SGF.Real.parseReal(((EditText) mView
						.findViewById(R.id.komi)).getText()
						.toString());
				// The game row must exist before its id can be used. The result is set to
				// "Unfinished" so the game opens as one still in play. Handicap stones are added
				// only for 2 or more, so 0 adds none.
				mGameId = mDbHelper.createGame(blackName, whiteName,
						boardSize);
				mDbHelper.updateResult(mGameId, "Unfinished");
				mDbHelper.setKomi(mGameId, komi);
				if (handicap >= 2)
					mDbHelper.addHandicap(mGameId, handicap, boardSize);
				InputMethodManager
						imm = (InputMethodManager) getActivity()
								.getSystemService(
										Activity.INPUT_METHOD_SERVICE);
				// Hides the keyboard before leaving, because the name fields may still hold focus.
				imm.hideSoftInputFromWindow(mBlackNameView
						.getApplicationWindowToken(), 0);
				Intent i = new Intent(getActivity(), PlayLocalGame.class);
				i.putExtra("game", mGameId);
				// A new game starts at node 0 in game mode.
				i.putExtra("node", 0);
				i.putExtra(GoBoardView.KEY_MODE, GoBoardView.GAME_MODE);
				startActivity(i);
			}
		});
		return mView;
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Releases the adapter opened in onCreateView.
		if (mDbHelper != null)
			mDbHelper.close();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// mView is null if the view was never created, and then there is no window token to pass.
		if (mView != null)
			imm.hideSoftInputFromWindow(mView
					.getApplicationWindowToken(), 0);
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		// Acts only when the fragment becomes hidden. Becoming visible needs no change to the
		// keyboard.
		if (!hidden)
			return;
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (mView != null)
			imm.hideSoftInputFromWindow(mView
					.getApplicationWindowToken(), 0);
	}
}
