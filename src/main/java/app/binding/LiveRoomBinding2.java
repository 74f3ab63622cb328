/*
 * Binds the live_room layout, whose root is a FrameLayout, and exposes its views as typed fields:
 * an ad flipper, chat and user lists, an SVGA animation view, a message input, text labels and
 * dividers. bind requires 23 views and throws on the first one missing. The constructor then fills
 * 20 more fields from the same tree. inflate creates the layout detached, optionally attaches it
 * to a parent and passes the new root to bind, so one call yields every reference.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.brideno.live.ui.banner.base.AdAdapterViewFlipper;
import com.brideno.live.views.ChatRoomRecyclerView;
import com.brideno.live.views.UserEntryEffectsView;
import com.brideno.live.views.clearscreen.ClearScreenLayout;
import com.brideno.live.views.gift.RewardLayout;
import com.opensource.svgaplayer.SVGAImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import tang.hlcc.chuchu.R;

public final class LiveRoomBinding2 implements ViewBinding {
	/**
	 * Held as a FrameLayout because bind casts the root to that class, so getRoot can return it
	 * without a cast.
	 */
	@NonNull
	private final FrameLayout rootView;

	@NonNull
    public final AdAdapterViewFlipper adFlipper;

	@NonNull
    public final ClearScreenLayout clearScreenLayout;

	@NonNull
    public final ConstraintLayout container;

	@NonNull
    public final FrameLayout frameLayout;

	/**
	 * Declared as a plain View, so the view under the overlay id can be of any class and bind does
	 * no cast for it. The same holds for topDivider and bottomDivider.
	 */
	@NonNull
    public final View overlayView;

	/**
	 * Filled from the iv_icon id, the same id name that the income_time and refresh_list bindings
	 * use for their own image views.
	 */
	@NonNull
    public final ImageView giftIcon;

	@NonNull
    public final ImageView bannerIcon;

	@NonNull
    public final ImageView effectIcon;

	@NonNull
    public final ImageView closeIcon;

	@NonNull
    public final LinearLayout bottomBar;

	@NonNull
    public final RewardLayout rewardLayout;

	@NonNull
    public final ChatRoomRecyclerView chatRecyclerView;

	@NonNull
    public final RecyclerView userRecyclerView;

	@NonNull
    public final SVGAImageView giftAnimView;

	@NonNull
    public final TextView onlineText;

	/**
	 * messageInput is required and comes from et_message. tvInput and etEdit are separate optional
	 * EditText fields looked up by other ids, so each may refer to a different view or be null.
	 */
	@NonNull
    public final EditText messageInput;

	@NonNull
    public final TextView coinText;

	@NonNull
    public final TextView nameText;

	@NonNull
    public final TextView priceText;

	@NonNull
    public final TextView countText;

	@NonNull
    public final UserEntryEffectsView entryEffectsView;

	@NonNull
    public final View topDivider;

	@NonNull
    public final View bottomDivider;

	// Views the callers use besides the ones above. They are looked up without a check, so in a
	// layout bound with this class that lacks one, that field is null.
	public final EditText tvInput;

	public final View inputBg;

	/**
	 * ivClose is looked up under ivClose, separately from closeIcon under iv_close, so ivClose can
	 * be null while closeIcon never is.
	 */
	public final ImageView ivClose;

	/**
	 * userEntryView is likewise separate from the required entryEffectsView, which comes from
	 * user_entry_effects.
	 */
	public final UserEntryEffectsView userEntryView;

	public final FrameLayout flDifferent;

	public final TextView tvPopularityList;

	public final LinearLayout llWishTaskContainer;

	public final TextView tvNumber;

	public final RecyclerView rvChatMessage;

	public final TextView unreadTv;

	public final TextView tvMuting;

	public final TextView tvActionSend;

	public final ImageView ivGift;

	public final ImageView ivMic;

	public final View viewDot;

	public final RecyclerView rvMicSeat;

	public final EditText etEdit;

	public final TextView btnSend;

	public final RelativeLayout rlTitleMain;

	public final View titleBar;

	/**
	 * Only bind calls this constructor, after all 23 required views were found, so those fields
	 * are non-null; the remaining fields are filled here by searching the root.
	 */
	private LiveRoomBinding2(
			@NonNull FrameLayout rootView,
			@NonNull AdAdapterViewFlipper adFlipper,
			@NonNull ClearScreenLayout clearScreenLayout,
			@NonNull ConstraintLayout container,
			@NonNull FrameLayout frameLayout,
			@NonNull View overlayView,
			@NonNull ImageView giftIcon,
			@NonNull ImageView bannerIcon,
			@NonNull ImageView effectIcon,
			@NonNull ImageView closeIcon,
			@NonNull LinearLayout bottomBar,
			@NonNull RewardLayout rewardLayout,
			@NonNull ChatRoomRecyclerView chatRecyclerView,
			@NonNull RecyclerView userRecyclerView,
			@NonNull SVGAImageView giftAnimView,
			@NonNull TextView onlineText,
			@NonNull EditText messageInput,
			@NonNull TextView coinText,
			@NonNull TextView nameText,
			@NonNull TextView priceText,
			@NonNull TextView countText,
			@NonNull UserEntryEffectsView entryEffectsView,
			@NonNull View topDivider,
			@NonNull View bottomDivider) {
		// Stores the required references as given; they are not checked again here.
		this.rootView = rootView;
		this.adFlipper = adFlipper;
		this.clearScreenLayout = clearScreenLayout;
		this.container = container;
		this.frameLayout = frameLayout;
		this.overlayView = overlayView;
		this.giftIcon = giftIcon;
		this.bannerIcon = bannerIcon;
		this.effectIcon = effectIcon;
		this.closeIcon = closeIcon;
		this.bottomBar = bottomBar;
		this.rewardLayout = rewardLayout;
		this.chatRecyclerView = chatRecyclerView;
		this.userRecyclerView = userRecyclerView;
		this.giftAnimView = giftAnimView;
		this.onlineText = onlineText;
		this.messageInput = messageInput;
		this.coinText = coinText;
		this.nameText = nameText;
		this.priceText = priceText;
		this.countText = countText;
		this.entryEffectsView = entryEffectsView;
		this.topDivider = topDivider;
		this.bottomDivider = bottomDivider;
		// These use findViewById on the root, which can also match the root itself, unlike the
		// child search in bind. Because the result is generic, a view of the wrong class under one
		// of these ids throws ClassCastException at the assignment rather than yielding null.
		this.tvInput = rootView.findViewById(R.id.tvInput);
		this.inputBg = rootView.findViewById(R.id.inputBg);
		this.ivClose = rootView.findViewById(R.id.ivClose);
		this.userEntryView = rootView.findViewById(R.id.userEntryView);
		this.flDifferent = rootView.findViewById(R.id.flDifferent);
		this.tvPopularityList = rootView.findViewById(R.id.tvPopularityList);
		this.llWishTaskContainer = rootView.findViewById(R.id.llWishTaskContainer);
		this.tvNumber = rootView.findViewById(R.id.tvNumber);
		this.rvChatMessage = rootView.findViewById(R.id.rvChatMessage);
		this.unreadTv = rootView.findViewById(R.id.unreadTv);
		this.tvMuting = rootView.findViewById(R.id.tvMuting);
		this.tvActionSend = rootView.findViewById(R.id.tvActionSend);
		this.ivGift = rootView.findViewById(R.id.ivGift);
		this.ivMic = rootView.findViewById(R.id.ivMic);
		this.viewDot = rootView.findViewById(R.id.viewDot);
		this.rvMicSeat = rootView.findViewById(R.id.rvMicSeat);
		this.etEdit = rootView.findViewById(R.id.etEdit);
		this.btnSend = rootView.findViewById(R.id.btnSend);
		this.rlTitleMain = rootView.findViewById(R.id.rlTitleMain);
		this.titleBar = rootView.findViewById(R.id.titleBar);
	}

	@NonNull
	public static LiveRoomBinding2 bind(@NonNull View rootView) {
		AdAdapterViewFlipper adFlipper;
		ClearScreenLayout clearScreenLayout;
		ConstraintLayout container;
		FrameLayout frameLayout;
		View overlayView;
		ImageView giftIcon;
		ImageView bannerIcon;
		ImageView effectIcon;
		ImageView closeIcon;
		LinearLayout bottomBar;
		RewardLayout rewardLayout;
		ChatRoomRecyclerView chatRecyclerView;
		RecyclerView userRecyclerView;
		SVGAImageView giftAnimView;
		TextView onlineText;
		EditText messageInput;
		TextView coinText;
		TextView nameText;
		TextView priceText;
		TextView countText;
		UserEntryEffectsView entryEffectsView;
		View topDivider;
		View bottomDivider;

		// id is reassigned before every lookup, and each lookup runs only inside the previous
		// success, so on failure id names the first missing view. For example, if ad_flipper
		// through svga_gift exist but tv_online does not, the message names tv_online and the
		// later ids are never checked.
		int id = R.id.ad_flipper;

		// findChildViewById searches below rootView, so a required id placed on the root itself
		// would not be found.
		adFlipper = (AdAdapterViewFlipper) ViewBindings.findChildViewById(rootView, id);
		if (adFlipper != null) {
			id = R.id.clear_screen_layout;
			clearScreenLayout = (ClearScreenLayout) ViewBindings.findChildViewById(rootView, id);
			if (clearScreenLayout != null) {
				id = R.id.cl_container;
				container = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
				if (container != null) {
					id = R.id.fl_container;
					frameLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
					if (frameLayout != null) {
						id = R.id.overlay;
						overlayView = ViewBindings.findChildViewById(rootView, id);
						if (overlayView != null) {
							id = R.id.iv_icon;
							giftIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
							if (giftIcon != null) {
								id = R.id.iv_banner;
								bannerIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
								if (bannerIcon != null) {
									id = R.id.iv_effect;
									effectIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
									if (effectIcon != null) {
										id = R.id.iv_close;
										closeIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
										if (closeIcon != null) {
											id = R.id.ll_bottom;
											bottomBar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
											if (bottomBar != null) {
												id = R.id.reward_layout;
												rewardLayout = (RewardLayout) ViewBindings.findChildViewById(rootView, id);
												if (rewardLayout != null) {
													id = R.id.rv_chat;
													// The cast to ChatRoomRecyclerView fails with
													// ClassCastException if rv_chat holds a plain
													// RecyclerView. The same applies to every cast in
													// this chain.
													chatRecyclerView = (ChatRoomRecyclerView) ViewBindings.findChildViewById(rootView, id);
													if (chatRecyclerView != null) {
														id = R.id.rv_users;
														userRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
														if (userRecyclerView != null) {
															id = R.id.svga_gift;
															giftAnimView = (SVGAImageView) ViewBindings.findChildViewById(rootView, id);
															if (giftAnimView != null) {
																id = R.id.tv_online;
																onlineText = (TextView) ViewBindings.findChildViewById(rootView, id);
																if (onlineText != null) {
																	id = R.id.et_message;
																	messageInput = (EditText) ViewBindings.findChildViewById(rootView, id);
																	if (messageInput != null) {
																		id = R.id.tv_coin;
																		coinText = (TextView) ViewBindings.findChildViewById(rootView, id);
																		if (coinText != null) {
																			id = R.id.tv_user_name;
																			nameText = (TextView) ViewBindings.findChildViewById(rootView, id);
																			if (nameText != null) {
																				id = R.id.tv_price;
																				priceText = (TextView) ViewBindings.findChildViewById(rootView, id);
																				if (priceText != null) {
																					id = R.id.tv_count;
																					countText = (TextView) ViewBindings.findChildViewById(rootView, id);
																					if (countText != null) {
																						id = R.id.user_entry_effects;
																						entryEffectsView = (UserEntryEffectsView) ViewBindings.findChildViewById(rootView, id);
																						if (entryEffectsView != null) {
																							id = R.id.divider_top;
																							// The dividers, like the overlay, are fetched
																							// without a cast; only their presence is checked.
																							topDivider = ViewBindings.findChildViewById(rootView, id);
																							if (topDivider != null) {
																								id = R.id.divider_bottom;
																								bottomDivider = ViewBindings.findChildViewById(rootView, id);
																								if (bottomDivider != null) {
																									// The root is cast last, after all children were
																									// found, so a root that is not a FrameLayout still
																									// throws ClassCastException here even with every
																									// child present.
																									return new LiveRoomBinding2((FrameLayout) rootView,
																											adFlipper, clearScreenLayout, container, frameLayout, overlayView,
																											giftIcon, bannerIcon, effectIcon, closeIcon, bottomBar, rewardLayout,
																											chatRecyclerView, userRecyclerView, giftAnimView, onlineText, messageInput,
																											coinText, nameText, priceText, countText, entryEffectsView,
																											topDivider, bottomDivider);
																								}
																							}
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// getResourceName turns the numeric id into its package-qualified resource name, so the
		// message shows the layout's id name rather than a number.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}

	@NonNull
	public static LiveRoomBinding2 inflate(@NonNull LayoutInflater inflater) {
		// With no parent, the root gets no layout params from a container and is left unattached.
		return inflate(inflater, null, false);
	}

	@NonNull
	public static LiveRoomBinding2 inflate(
			@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent,
			boolean attachToParent) {
		// attachToRoot is false so that parent only supplies layout params. Attaching happens
		// through addView below when attachToParent is true, and then parent must be non-null.
		View root = inflater.inflate(R.layout.live_room, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		// bind is handed the layout's own root, so getRoot returns that FrameLayout rather than
		// parent.
		return bind(root);
	}

	@NonNull
	@Override
	public FrameLayout getRoot() {
		// Returns the same root passed into bind, typed as FrameLayout so callers need no cast.
		return rootView;
	}
}
