/*
 * Builds a modal dialog from a fixed layout with a title, an optional message or custom body, up
 * to three buttons, and an optional list of plain, single-choice or multi-choice rows. Callers
 * chain Builder setters to store texts, listeners and a body view, then call create(). create()
 * inflates the layout, places the window, wires each button to its listener followed by dismissal,
 * and fills the body. The list setters build an ItemsAdapter and a ListView together, and create()
 * later hands the finished dialog to that adapter so row taps can report it and close it.
 * ItemsAdapter keeps a boolean array of checked rows that its click handlers change and that each
 * rebind reads back.
 */
package com.quateren.vyuan.view.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quateren.vyuan.R;

/**
 * 自定义dialog
 */
public class CustomDialog extends Dialog {

	/**
	 * Holds the title view that create() finds in the layout, so callers can change the title
	 * after the dialog is built.
	 */
	private TextView mTxtTitle;

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialog(Context context) {
		super(context);
	}

	public TextView getTitleTextView() {
		return mTxtTitle;
	}

	public void setTitleTextView(TextView tv) {
		mTxtTitle = tv;
	}

	/**
	 * Builder类
	 */
	public static class Builder {
		private Context mContext;
		private String mTitle;
		private String mMessage;
		private View mContentView;
		private String mPositiveButtonText;
		private String mNegativeButtonText;
		private String mExpendButtonText;
		private int mIconResId = 0;
		private TextView mTxtTitle;
		/** itemsAdapter用在setItems时 */
		private ItemsAdapter mItemsAdapter;

		/**
		 * Read by the button handlers in create() when a button is tapped; each may be null, in
		 * which case a tap only dismisses the dialog.
		 */
		OnClickListener mPositiveButtonClickListener;
		OnClickListener mNegativeButtonClickListener;
		OnClickListener mExpendButtonClickListener;

		public Builder(Context context) {
			this.mContext = context;
		}

		/**
		 * 设置Dialog内的文字
		 * 
		 * @param message
		 *            ：文字的内容
		 * @return：返回Builder
		 */
		public Builder setMessage(String message) {
			this.mMessage = message;
			return this;
		}

		public Builder setMessage(int message) {
			// Resolves the string resource through the context passed to the Builder constructor.
			this.mMessage = (String) mContext.getText(message);
			return this;
		}

		public Builder setTitle(int title) {
			this.mTitle = (String) mContext.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.mTitle = title;
			return this;
		}

		public Builder setTitleIcon(int iconResId) {
			this.mIconResId = iconResId;
			return this;
		}

		public Builder setContentView(View v) {
			this.mContentView = v;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
				OnClickListener listener) {
			// Resolves the resource text and delegates to the String overload, so both forms fill
			// the same two fields.
			return setPositiveButton(
					(String) mContext.getText(positiveButtonText), listener);
		}

		public Builder setPositiveButton(String positiveButtonText,
				OnClickListener listener) {
			this.mPositiveButtonText = positiveButtonText;
			this.mPositiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				OnClickListener listener) {
			return setNegativeButton(
					(String) mContext.getText(negativeButtonText), listener);
		}

		public Builder setNegativeButton(String negativeButtonText,
				OnClickListener listener) {
			this.mNegativeButtonText = negativeButtonText;
			this.mNegativeButtonClickListener = listener;
			return this;
		}
		
		/**
		 * The third button; create() reports its taps with DialogInterface.BUTTON_NEUTRAL.
		 */
		public Builder setExpendButton(int expendButtonText,
				OnClickListener listener) {
			return setExpendButton(
					(String) mContext.getText(expendButtonText), listener);
		}
		
		public Builder setExpendButton(String expendButtonText,
				OnClickListener listener) {
			this.mExpendButtonText = expendButtonText;
			this.mExpendButtonClickListener = listener;
			return this;
		}

		/**
		 * 当列表选项中有单选时
		 * 
		 * @param items
		 * @param defaultPosition
		 * @param listener
		 * @return
		 */
		public Builder setSingleChoiceItems(String[] items, int defaultPosition,
				OnClickListener listener) {
			// Each list setter replaces any earlier adapter and content view, and a later
			// setContentView call replaces the list view again.
			mItemsAdapter = new ItemsAdapter(mContext, items,
					ItemsAdapter.ItemStyle.SINGLE_CHOICE, defaultPosition);
			// A negative defaultPosition means no preselected row; a value at or past items.length
			// makes setChecked throw ArrayIndexOutOfBoundsException.
			if (defaultPosition >= 0)
				mItemsAdapter.setChecked(defaultPosition, true);
			mItemsAdapter.setDialogOnclickListener(listener);
			// The root of layout_dialog_items must be a ListView, because the inflated view is
			// cast to one and also becomes the dialog body.
			mContentView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_dialog_items, null);
			ListView listView = (ListView) mContentView;
			listView.setAdapter(mItemsAdapter);
			// Scrolls the list so the preselected row is in view.
			if (defaultPosition >= 0)
				listView.setSelection(defaultPosition);
			return this;
		}

		/**
		 * 当列表没有其他选项如单选，多选的时候
		 * 
		 * @param items
		 * @param defaultPosition
		 * @param listener
		 * @return
		 */
		public Builder setItems(String[] items, int defaultPosition,
				OnClickListener listener) {
			// Plain rows keep no checked state; here defaultPosition only scrolls the list.
			mItemsAdapter = new ItemsAdapter(mContext, items,
					ItemsAdapter.ItemStyle.ITEM, defaultPosition);
			mItemsAdapter.setDialogOnclickListener(listener);
			mContentView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_dialog_items, null);
			ListView listView = (ListView) mContentView;
			listView.setAdapter(mItemsAdapter);
			if (defaultPosition >= 0)
				listView.setSelection(defaultPosition);
			return this;
		}

		/**
		 * 当有多选时
		 * 
		 * @param items
		 * @param defaultPosition
		 * @param checked
		 * @param listener
		 * @return
		 */
		public Builder setMultiChoiceItems(String[] items, int defaultPosition,
				boolean[] checked, DialogInterface.OnMultiChoiceClickListener listener) {
			mItemsAdapter = new ItemsAdapter(mContext, items,
					ItemsAdapter.ItemStyle.MULTI_CHOICE, defaultPosition);
			mItemsAdapter.setDialogMultiChoiceClickListener(listener);
			// The caller's array is stored by reference, so taps toggle its entries directly. It
			// must be at least as long as items, or binding a row throws. With null, the adapter
			// keeps its own all-false array.
			if (checked != null)
				mItemsAdapter.setChecked(checked);
			mContentView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_dialog_items, null);
			ListView listView = (ListView) mContentView;
			listView.setAdapter(mItemsAdapter);
			if (defaultPosition >= 0)
				listView.setSelection(defaultPosition);
			return this;
		}

		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final CustomDialog dialog = new CustomDialog(mContext,
					R.style.style_dialog);
			dialog.setCanceledOnTouchOutside(false);
			// 实例化dialog的layout
			View layout = inflater.inflate(R.layout.layout_dialog, null);
			// Fresh window attributes replace the theme's. x is 0 and y receives the screen width
			// in pixels as its offset, for example 1080 on a 1080-pixel-wide screen.
			WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
			int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
			wmlp.x = 0; // x position
			wmlp.y = screenWidth; // y position
			Window window = dialog.getWindow();
			window.setAttributes(wmlp);
			window.setWindowAnimations(R.style.style_dialog_anim);
			// This later call with true is the one that stays in effect, so a tap outside closes
			// the dialog.
			dialog.setCanceledOnTouchOutside(true);

			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The window is widened to the full screen width after the layout is added, while its
			// height follows the content.
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			TextView txtTitle = (TextView) layout.findViewById(R.id.title);
			txtTitle.setText(mTitle);
			dialog.setTitleTextView(txtTitle);
			
			// 根据positivebutton和negative按钮是否为空设置按钮的样式和点击事件
			Button btnPositive = null;
			Button btnNegative = null;
			Button btnExpend = (Button) layout.findViewById(R.id.expendButton);
			View viewPositiveDevider = null;
			View viewNegativeDevider = null;
			View viewExpendDevider = layout.findViewById(R.id.expendBtnDevider);
			// The expend divider starts hidden on every version and is shown only under the
			// conditions checked below.
			viewExpendDevider.setVisibility(View.GONE);
			// On API 14 and later, positive and negative swap views: the positive text goes into
			// the view with id negativeButton, the negative text into positiveButton, and
			// negativeBtnDevider serves as the positive divider. Below 14, each text uses the view
			// of its own name.
			boolean isVersion14 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
			if (isVersion14) {
				viewPositiveDevider = layout
						.findViewById(R.id.negativeBtnDevider);
				viewPositiveDevider.setVisibility(View.GONE);
				
				btnPositive = (Button) layout.findViewById(R.id.negativeButton);
				btnNegative = (Button) layout.findViewById(R.id.positiveButton);
				
			} else {
				viewNegativeDevider = layout
						.findViewById(R.id.negativeBtnDevider);
				viewNegativeDevider.setVisibility(View.GONE);
				
				btnPositive = (Button) layout.findViewById(R.id.positiveButton);
				btnNegative = (Button) layout.findViewById(R.id.negativeButton);
				
			}
			// Example on API 14 and later: with positive and expend texts but no negative text,
			// the positive divider shows because an expend text exists, while the expend divider
			// stays hidden since it also needs a negative text. Below 14 the same rule applies
			// with positive and negative exchanged.
			if (isVersion14) {
				if (mPositiveButtonText != null
						&& (mNegativeButtonText != null || mExpendButtonText != null))
					viewPositiveDevider.setVisibility(View.VISIBLE);
				if(mExpendButtonText != null && mNegativeButtonText != null)
					viewExpendDevider.setVisibility(View.VISIBLE);
			} else {
				if (mNegativeButtonText != null
						&& (mPositiveButtonText != null || mExpendButtonText != null))
					viewNegativeDevider.setVisibility(View.VISIBLE);
				if(mExpendButtonText != null && mPositiveButtonText != null)
					viewExpendDevider.setVisibility(View.VISIBLE);
			}
			

			// 设置按钮的样式
			if (mPositiveButtonText != null) {
				btnPositive.setText(mPositiveButtonText);
				btnPositive.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (mPositiveButtonClickListener != null)
							mPositiveButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_POSITIVE);
						if (dialog.isShowing())
							dialog.dismiss();
							
					}
				});
			} else {
				// if no confirm button just set the visibility to GONE
				btnPositive.setVisibility(View.GONE);
			}
			if (mNegativeButtonText != null) {

				btnNegative.setText(mNegativeButtonText);
				btnNegative.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (mNegativeButtonClickListener != null)
							mNegativeButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
						if (dialog.isShowing())
							dialog.dismiss();
					}
				});
			} else {
				// if no negative button just set the visibility to GONE
				btnNegative.setVisibility(View.GONE);
			}
			if (mExpendButtonText != null) {
				btnExpend.setText(mExpendButtonText);
				btnExpend.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (mExpendButtonClickListener != null)
							mExpendButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_NEUTRAL);
						if (dialog.isShowing())
							dialog.dismiss();
					}
				});
			} else 
				// if no expend button just set the visibility to GONE
				btnExpend.setVisibility(View.GONE);
			
			// 设置显示的message
			if (mMessage != null) {
				// A message takes precedence: when both a message and a content view are set, the
				// body view, including any list, is never added and the adapter never receives the
				// dialog.
				TextView mTxtMessage = (TextView) layout
						.findViewById(R.id.message);
				mTxtMessage.setText(mMessage);
			} else if (mContentView != null) {
				// if no message set
				// add the contentView to the dialog body
				((FrameLayout) layout.findViewById(R.id.content))
						.removeAllViews();
				((FrameLayout) layout.findViewById(R.id.content)).addView(
						mContentView);
				// Only here does the adapter learn the dialog; without it, row taps pass null to
				// listeners and skip dismissal.
				if (mItemsAdapter != null)
					mItemsAdapter.setDialog(dialog);
			}

			// Installs the filled layout as the dialog's content; the dialog is not shown here, so
			// callers still call show().
			dialog.setContentView(layout);
			return dialog;
		}

	}

	/**
	 * Binds each string to a row and, depending on ItemStyle, shows a radio button, a check box or
	 * neither, with checked state kept in a boolean array indexed by position.
	 */
	public static class ItemsAdapter extends BaseAdapter {
		/** context上下文对象 */
		private Context context;
		/** 文字信息数组 */
		private String[] items;
		private boolean[] checked;
		/** 显示样式 */
		private ItemStyle itemStyle;
		/**
		 * Set by create() only for dialogs without a message; it stays null otherwise, and every
		 * handler checks it before dismissing.
		 */
		DialogInterface dialog;
		private int defaultPosition = -1;
		private android.content.DialogInterface.OnMultiChoiceClickListener mDMultiChoiceListener;
		DialogInterface.OnClickListener mDClickListener;

		/**
		 * items must be non-null because its length sizes the checked array; every row starts
		 * unchecked.
		 */
		public ItemsAdapter(Context ctx, String[] items, ItemStyle itemStyle,
				int defaultPosition) {
			this.items = items;
			this.itemStyle = itemStyle;
			checked = new boolean[items.length];
			this.context = ctx;
			this.defaultPosition = defaultPosition;
		}

		public void setDialog(DialogInterface dialog) {
			this.dialog = dialog;
		}

		public void setDialogOnclickListener(DialogInterface.OnClickListener listener) {
			this.mDClickListener = listener;
		}

		public void setDialogMultiChoiceClickListener(
				android.content.DialogInterface.OnMultiChoiceClickListener listener) {
			this.mDMultiChoiceListener = listener;
		}

		public void setChecked(int position, boolean isChecked) {
			// position must lie within 0 to items.length - 1, or this throws.
			checked[position] = isChecked;
		}
		
		public void setChecked(boolean[] choices){
			// Stores the given array itself, replacing the one from the constructor; getView reads
			// it at every position up to getCount() - 1, so a shorter array throws.
			checked = choices;
		}

		public boolean isChecked(int position) {
			return checked[position];
		}

		public ItemStyle getItemStyle() {
			return itemStyle;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			// Row ids are plain positions, so they change if the items array changes.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Views handed back by the ListView are reused. The Holder stored in the tag avoids
			// repeated findViewById calls, and every branch below resets text, visibility and
			// listeners, so a recycled row never keeps another position's state.
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_dialog_item, null);
				holder = new Holder();
				holder.mItemView = convertView
						.findViewById(R.id.layoutItemContent);
				holder.mTxtText = (TextView) convertView
						.findViewById(R.id.txtText);
				holder.mChoiceLayout = convertView
						.findViewById(R.id.layoutChoices);
				holder.mRadioChoice = (RadioButton) convertView
						.findViewById(R.id.radioChoice);
				holder.mCheckChoice = (CheckBox) convertView
						.findViewById(R.id.checkBoxChoice);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.mTxtText.setText(items[position]);
			switch (itemStyle) {
			case ITEM:
				//当只是一个普通的list不需要设置check选项的view
				holder.mChoiceLayout.setVisibility(View.GONE);
				// The listener captures this bind's final position, so a recycled row reports its
				// current index.
				holder.mItemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mDClickListener != null)
							mDClickListener.onClick(dialog, position);
						if (dialog != null)
							dialog.dismiss();
					}
				});
				break;
			case SINGLE_CHOICE://单选
				holder.mChoiceLayout.setVisibility(View.VISIBLE);
				holder.mCheckChoice.setVisibility(View.GONE);
				holder.mRadioChoice.setVisibility(View.VISIBLE);
				// The radio button mirrors the checked array, which singleChoiceClick updates
				// before rebinding.
				holder.mRadioChoice.setChecked(checked[position]);
				// Both the radio button and the whole row select the item and then close the
				// dialog when one is attached.
				holder.mRadioChoice.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						singleChoiceClick(position);
						if (dialog != null)
							dialog.dismiss();
					}
				});
				holder.mItemView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						singleChoiceClick(position);
						if (dialog != null)
							dialog.dismiss();
					}
				});
				break;
			case MULTI_CHOICE://多选
				holder.mChoiceLayout.setVisibility(View.VISIBLE);
				holder.mCheckChoice.setVisibility(View.VISIBLE);
				holder.mRadioChoice.setVisibility(View.GONE);
				// 设置默认选项
				holder.mCheckChoice.setChecked(checked[position]);
				holder.mCheckChoice.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						multiChoiceClick(position);
					}
				});
				// Multi-choice taps only toggle and notify; the dialog stays open until one of its
				// buttons closes it.
				holder.mItemView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						multiChoiceClick(position);
					}
				});

				break;

			default:
				break;
			}

			// The row root is left non-clickable and disabled; taps are handled by the listeners
			// set above on its inner views.
			convertView.setLongClickable(false);
			convertView.setClickable(false);
			convertView.setEnabled(false);
			return convertView;
		}

		/**
		 * Clears every entry before marking the tapped one, so at most one row is checked: [false,
		 * true, false] with a tap on 2 becomes [false, false, true]. notifyDataSetChanged rebinds
		 * the visible rows so the old radio button clears, and then the listener receives the
		 * index.
		 */
		final void singleChoiceClick(int position) {
			for (int i = 0; i < checked.length; i++)
				checked[i] = false;
			checked[position] = true;
			notifyDataSetChanged();
			if (mDClickListener != null)
				mDClickListener.onClick(dialog, position);
		}

		/**
		 * Flips one entry and reports its new value: a tap on row 1 of [true, false] gives [true,
		 * true] and calls the listener with the dialog, 1 and true.
		 */
		final void multiChoiceClick(int position) {
			checked[position] = !checked[position];
			notifyDataSetChanged();
			if (mDMultiChoiceListener != null)
				mDMultiChoiceListener.onClick(dialog, position, checked[position]);
		}

		/**
		 * Caches a row's child views in the recycled view's tag.
		 */
		private static class Holder {
			View mItemView;
			TextView mTxtText;
			View mChoiceLayout;
			RadioButton mRadioChoice;
			CheckBox mCheckChoice;
		}

		/**
		 * 显示样式的一些约束
		 */
		public enum ItemStyle {
			/** 正常的文字显示样式 */
			ITEM,
			/** 单选显示样式 */
			SINGLE_CHOICE,
			/** 多选显示样式 */
			MULTI_CHOICE,
		}
	}
}
