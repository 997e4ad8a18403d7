/*
 * Drives the classified ads jobs end to end under Robolectric against the stub server. They run on
 * the tablet's dashboard card and AdsActivity (sw600dp) and on the phone's Ads tab, using a screen
 * tall enough (h2000dp) for five cards to be laid out. Each test signs in and reaches its screen
 * through the taps a user makes. It then works filters, cards, forms and dialogs and checks both
 * the views and the stub state. The private helpers read the screen back: texts walks the view
 * tree for shown text, shownAds and card map those texts to ad ids through the stub state, and
 * nextStarted pulls the started intents. Waits absorb the server calls.
 */
package eu.dalbetix.app.portal.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import eu.dalbetix.app.portal.R;
import eu.dalbetix.app.portal.model.NotificationHelper;
import eu.dalbetix.sdk.internal.ui.activity.ITPUserProfileActivity;
import eu.dalbetix.sdk.model.ITClassifiedAd;
import eu.dalbetix.sdk.model.ITSubscription;
import eu.dalbetix.stub.server.StubState;
import eu.dalbetix.testing.ServerTestCase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

/**
 * The classified ads jobs from the main screen, as alice unless said: her view of the seeded ads
 * in AdHelper's order is ad-2, ad-3, ad-4, ad-5, then ad-1 (hers, expiring in 3 days)
 */
public class AdsJobsTest extends ServerTestCase {

    /** A phone whose Ads tab shows five ads at once */
    private static final String TALL_PHONE = "h2000dp";

    // J11: the dashboard card lists the ads in order, with my ads' replies and my reply; a tap
    // opens AdsActivity on that ad; shown again with no ads, the card says so
    @Test
    @Config(qualifiers = "sw600dp")
    public void dashboardCardListsAdsAndOpensTheTappedOne() {
        signIn("alice", "alice-pass");
        // The controller is kept so that the activity can be paused and resumed later in the test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        RecyclerView recycler = (RecyclerView) main.findViewById(R.id.dashboard_ads_recycler);
        // The card titles are the category labels; waiting for all five means the list has loaded
        // before it is read.
        waitForTexts(recycler, R.id.item_dashboard_ad_text_title, "Services", "Carpooling", "Goods", "Services", "Goods");
        assertEquals(Arrays.asList("ad-2", "ad-3", "ad-4", "ad-5", "ad-1"), shownAds(recycler, R.id.item_dashboard_ad_text_content));
        // Only cards with reply information show this text view, so two entries mean exactly two
        // of the five cards show one.
        assertEquals(Arrays.asList("Dominique Martin and 1 more replied", "You replied"),
                texts(recycler, R.id.item_dashboard_ad_text_info));

        // Child 1 is ad-3's card, the second in the order above.
        tapItem(recycler.getChildAt(1));
        // AdsActivity is built from the intent the tap started, skipping any other activity
        // started before it.
        AdsActivity ads = Robolectric.buildActivity(AdsActivity.class, nextStarted(main, AdsActivity.class)).setup().get();
        RecyclerView adsRecycler = waitForAds(ads, 4);
        // Opened on ad-3, the list is positioned at it, so ad-2 is not among the laid-out cards.
        assertEquals(Arrays.asList("ad-3", "ad-4", "ad-5", "ad-1"), shownAds(adsRecycler, R.id.item_ad_text_description));
        // The opened ad's card is highlighted with a colour background; the other cards have none.
        assertTrue(card(adsRecycler, "ad-3").getBackground() instanceof ColorDrawable);
        assertNull(card(adsRecycler, "ad-4").getBackground());

        state().ads.clear();
        // Emptying the server's ads and cycling the activity makes the card reload on resume, so
        // it shows its empty text.
        controller.pause().stop().start().resume();
        // The root is the empty text view itself, whose own id matches.
        waitForTexts(main.findViewById(R.id.dashboard_ads_text_empty), R.id.dashboard_ads_text_empty, "No ads");
    }

    // J12: AdsActivity's filter dialog (mine = own or replied, AND offers AND demands); a pull
    // reloads; the ad notifications are cleared once loaded; opened again, the dialog shows the
    // category toggles as they filter
    @Test
    @Config(qualifiers = "sw600dp")
    public void adsActivityFiltersRefreshesAndClearsAdNotifications() throws Exception {
        signIn("alice", "alice-pass");
        // A reply notification is posted before AdsActivity opens so that its clearing on load can
        // be observed.
        NotificationHelper.sendNotification(mApp, ITSubscription.Category.CLASSIFIED_AD_REPLY, "Reply", "Emma", null);
        AdsActivity ads = openAdsActivity();
        RecyclerView recycler = waitForAds(ads, 5);
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Loading the ads cleared every notification.
        assertEquals(0, shadowOf(manager).size());

        View dialog = openFilters(ads);
        dialog.findViewById(R.id.ads_filter_checkbox_mine).performClick();
        // My ads means own or replied: ad-2, ad-3 and ad-1.
        assertEquals(Arrays.asList("ad-2", "ad-3", "ad-1"), shownAds(recycler, R.id.item_ad_text_description));
        dialog.findViewById(R.id.ads_filter_checkbox_offers).performClick();
        // Offers is ANDed with mine, so only the offers ad-3 and ad-1 stay.
        assertEquals(Arrays.asList("ad-3", "ad-1"), shownAds(recycler, R.id.item_ad_text_description));
        dialog.findViewById(R.id.ads_filter_checkbox_demands).performClick();
        // With demands also ticked, no ad passes, and the empty text is shown.
        assertEquals(new ArrayList<String>(), shownAds(recycler, R.id.item_ad_text_description));
        assertTrue(ads.findViewById(R.id.ads_text_empty).isShown());

        dialog.findViewById(R.id.ads_filter_checkbox_demands).performClick();
        dialog.findViewById(R.id.ads_filter_checkbox_offers).performClick();
        // Both type boxes are unticked again, and ad-3 is removed on the server so that the pull
        // has a visible effect.
        state().ads.remove(state().ad("ad-3"));
        pullToRefresh(ads.findViewById(R.id.ads_refresh_layout));
        // After the pull only mine remains: ad-2 then ad-1, matched by their texts.
        waitForTexts(recycler, R.id.item_ad_text_description, ad(2).text, ad(1).text);

        RecyclerView categories = (RecyclerView) dialog.findViewById(R.id.ads_filter_recycler);
        tapToggle(categories, "Goods");
        // The dialog is closed with Goods selected; idling lets the dismissal finish before the
        // dialog is opened again.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        // Renamed, so that the categories that the dialog loads again are seen
        state().categories.get(0).labels.put("en", "Things");
        openFilters(ads);
        // Renamed, Goods becomes Things and is listed last, so the toggle at index 2 being
        // selected shows the selection followed the category, not its label.
        waitForTexts(categories, R.id.itp_toggle_text_label, "Carpooling", "Services", "Things");
        assertTrue(categories.getChildAt(2).isSelected());
        // Mine AND Goods leaves ad-1.
        assertEquals(Arrays.asList("ad-1"), shownAds(recycler, R.id.item_ad_text_description));
    }

    // J12: a notification tapped while AdsActivity shows its ads, "Offers" on, loads them again,
    // then highlights its ad and scrolls to it in the filtered list
    @Test
    @Config(qualifiers = "sw600dp")
    public void notificationTapShowsItsAdInTheFilteredList() {
        signIn("alice", "alice-pass");
        // Twenty older offers, listed before the seeded ads
        for (int i = 0; i < 20; i++) {
            // Twenty goods offers by emma, each expiring a week ahead, go to the end of the
            // server's list.
            StubState.Ad offer = new StubState.Ad();
            offer.owner = "emma";
            offer.ad = new ITClassifiedAd();
            offer.ad.id = "offer-" + i;
            offer.ad.type = ITClassifiedAd.Type.OFFER;
            offer.ad.category = "goods";
            offer.ad.text = "Offer " + i;
            offer.ad.expirationDate = System.currentTimeMillis() + DateUtils.WEEK_IN_MILLIS;
            state().ads.add(offer);
        }
        ActivityController<AdsActivity> controller = adsActivity().setup();
        final RecyclerView recycler = (RecyclerView) controller.get().findViewById(R.id.ads_recycler);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 25 means the twenty offers plus the five seeded ads.
                return recycler.getAdapter().getItemCount() == 25;
            }
        });
        // Offers on; ad-1's card is checked next to be out of view behind the twenty offers.
        openFilters(controller.get()).findViewById(R.id.ads_filter_checkbox_offers).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        assertFalse(texts(recycler, R.id.item_ad_text_description).contains(ad(1).text));

        // The notification intent for ad-1 arrives while the activity is resumed, as a tap on it
        // would deliver it.
        controller.newIntent(notification(AdsActivity.class, ITSubscription.Category.CLASSIFIED_AD_REPLY, "ad-1"));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list must have been reloaded and moved to ad-1, and its card highlighted,
                // with Offers still on.
                return texts(recycler, R.id.item_ad_text_description).contains(ad(1).text)
                        && card(recycler, "ad-1").getBackground() instanceof ColorDrawable;
            }
        });
    }

    // J12: the phone's Ads tab and its filters: category toggles (none = all) AND the rest; a pull
    // on the tab shown clears the ad notifications
    @Test
    @Config(qualifiers = TALL_PHONE)
    public void adsTabFiltersByCategoryAndType() throws Exception {
        signIn("alice", "alice-pass");
        MainActivity main = openAdsTab();
        RecyclerView recycler = (RecyclerView) main.findViewById(R.id.ads_recycler);
        RecyclerView categories = (RecyclerView) main.findViewById(R.id.ads_filter_recycler);
        tapToggle(categories, "Goods");
        // Goods toggle alone: ad-4 and ad-1.
        assertEquals(Arrays.asList("ad-4", "ad-1"), shownAds(recycler, R.id.item_ad_text_description));
        tapToggle(categories, "Carpooling");
        // A second toggle widens the match, so categories are ORed: Carpooling adds ad-3.
        assertEquals(Arrays.asList("ad-3", "ad-4", "ad-1"), shownAds(recycler, R.id.item_ad_text_description));
        main.findViewById(R.id.ads_filter_checkbox_demands).performClick();
        // Demands is ANDed with the categories: ad-4 is the only demand.
        assertEquals(Arrays.asList("ad-4"), shownAds(recycler, R.id.item_ad_text_description));
        main.findViewById(R.id.ads_filter_checkbox_mine).performClick();
        // Mine AND demands matches nothing here.
        assertEquals(new ArrayList<String>(), shownAds(recycler, R.id.item_ad_text_description));
        main.findViewById(R.id.ads_filter_checkbox_demands).performClick();
        // Without demands, mine within Carpooling and Goods gives ad-3 and ad-1.
        assertEquals(Arrays.asList("ad-3", "ad-1"), shownAds(recycler, R.id.item_ad_text_description));

        // The notification is posted before the pull so that the pull's clearing can be checked.
        NotificationHelper.sendNotification(mApp, ITSubscription.Category.CLASSIFIED_AD, "Ad", "New", null);
        // With alice's reply gone on the server, ad-3 is no longer hers after the refresh and
        // drops out of mine.
        state().ad("ad-3").replies.clear();
        pullToRefresh(main.findViewById(R.id.ads_refresh_layout));
        waitForTexts(recycler, R.id.item_ad_text_description, ad(1).text);
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }

    // J13: the Ads tab's add button: no type, a typed category and a picked one typed over are
    // refused; then the server stores the ad and the tab, "My ads" on, lists it; J15: deleting it
    // there hides it, and its undo, "Offers" now on too, shows it again in its place
    @Test
    @Config(qualifiers = TALL_PHONE)
    public void postAnAdFromTheAdsTab() {
        signIn("alice", "alice-pass");
        MainActivity main = openAdsTab();
        // My ads is ticked before adding, so the new ad must appear in the filtered tab
        // afterwards.
        main.findViewById(R.id.ads_filter_checkbox_mine).performClick();
        main.findViewById(R.id.ads_button_add).performClick();
        Intent intent = nextStarted(main, NewAdActivity.class);
        NewAdActivity form = Robolectric.buildActivity(NewAdActivity.class, intent).setup().get();
        AutoCompleteTextView category = (AutoCompleteTextView) form.findViewById(R.id.new_ad_edit_category);
        // A category typed by hand and no offer or demand chosen: both errors show on Done.
        category.setText("Furniture");
        shadowOf(form).clickMenuItem(R.id.itp_menu_action_done);
        assertEquals("Choose offer or demand", snackbar(form));
        assertEquals("Choose a category", ((TextInputLayout) form.findViewById(R.id.new_ad_input_category)).getError().toString());

        form.findViewById(R.id.new_ad_radio_type_offer).performClick();
        // Index 2 is Services; typing over the pick must be refused again.
        pickCategory(category, 2);
        category.setText("Furniture");
        shadowOf(form).clickMenuItem(R.id.itp_menu_action_done);
        assertEquals("Choose a category", String.valueOf(((TextInputLayout) form.findViewById(R.id.new_ad_input_category)).getError()));
        pickCategory(category, 2);
        ((TextView) form.findViewById(R.id.new_ad_edit_description)).setText("Garden chairs");
        Intent result = publish(form);
        // The stub server stores the new ad as ad-7, and its category is saved as the key
        // "services".
        StubState.Ad ad = state().ad("ad-7");
        assertEquals(Arrays.asList("services", "OFFER", "Garden chairs", "Alice Durand"),
                Arrays.asList(ad.ad.category, ad.ad.type.name(), ad.ad.text, ad.ad.publisherName));

        // The form's result is handed back to the main screen as if it had returned.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, result);
        RecyclerView recycler = (RecyclerView) main.findViewById(R.id.ads_recycler);
        // ad-7 is inserted in order between ad-3 and ad-1 among my ads.
        assertEquals(Arrays.asList("ad-2", "ad-3", "ad-7", "ad-1"), shownAds(recycler, R.id.item_ad_text_description));

        card(recycler, "ad-7").findViewById(R.id.item_ad_button_delete).performClick();
        waitForAds(main, 3);
        // Deleting hides the ad on the server rather than removing it.
        assertEquals(ITClassifiedAd.Visibility.HIDDEN, state().ad("ad-7").visibility);

        // Offers is ticked before the undo, so the restored ad-7 must be shown in the list as now
        // filtered.
        main.findViewById(R.id.ads_filter_checkbox_offers).performClick();
        // The snackbar's action button is the undo.
        main.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action).performClick();
        waitForAds(main, 3);
        // Mine AND offers gives ad-3, ad-7 and ad-1, with ad-7 back in its place.
        assertEquals(Arrays.asList("ad-3", "ad-7", "ad-1"), shownAds(recycler, R.id.item_ad_text_description));
    }

    // J13: AdsActivity's add button, "My ads" on; the new ad is inserted in order and highlighted
    @Test
    @Config(qualifiers = "sw600dp")
    public void newAdIsHighlightedInAdsActivity() {
        signIn("alice", "alice-pass");
        AdsActivity ads = openAdsActivity();
        RecyclerView recycler = waitForAds(ads, 5);
        openFilters(ads).findViewById(R.id.ads_filter_checkbox_mine).performClick();
        ads.findViewById(R.id.ads_button_add).performClick();
        Intent intent = nextStarted(ads, NewAdActivity.class);
        NewAdActivity form = Robolectric.buildActivity(NewAdActivity.class, intent).setup().get();
        form.findViewById(R.id.new_ad_radio_type_demand).performClick();
        // Index 0 is Carpooling, as the assertion on the stored category below confirms.
        pickCategory((AutoCompleteTextView) form.findViewById(R.id.new_ad_edit_category), 0);
        ((TextView) form.findViewById(R.id.new_ad_edit_description)).setText("Lift to the airport");
        shadowOf(ads).receiveResult(intent, Activity.RESULT_OK, publish(form));
        // Mine gives four ads now, with the new demand among them.
        waitForAds(ads, 4);
        assertEquals(Arrays.asList("ad-2", "ad-3", "ad-7", "ad-1"), shownAds(recycler, R.id.item_ad_text_description));
        // The new ad's card is highlighted with a colour background.
        assertTrue(card(recycler, "ad-7").getBackground() instanceof ColorDrawable);
        assertEquals("carpooling", state().ad("ad-7").ad.category);
    }

    // J14: reply to emma's ad, then withdraw the reply; the filters change while each call runs
    @Test
    @Config(qualifiers = "sw600dp")
    public void replyToAnAdAndWithdraw() {
        signIn("alice", "alice-pass");
        AdsActivity ads = openAdsActivity();
        RecyclerView recycler = waitForAds(ads, 5);
        View demands = openFilters(ads).findViewById(R.id.ads_filter_checkbox_demands);
        card(recycler, "ad-4").findViewById(R.id.item_ad_button_reply).performClick();
        // The filter changes and the list is laid out while the reply call runs.
        tick(demands, recycler);
        // A reply shows as a start drawable on the card's reply button.
        waitUntil(replied(recycler, "ad-4"));
        // The server stores the reply under alice with her display name.
        assertEquals("Alice Durand", state().ad("ad-4").replies.get("alice").contactName);

        // A second tap on the reply button withdraws the reply.
        card(recycler, "ad-4").findViewById(R.id.item_ad_button_reply).performClick();
        tick(demands, recycler);
        waitUntil(not(replied(recycler, "ad-4")));
        assertFalse(state().ad("ad-4").replies.containsKey("alice"));
    }

    // J14, J16 on the Ads tab, the filters changing while each call runs: reply to emma's ad and
    // withdraw the reply; keep my ad that expires in 3 days
    @Test
    @Config(qualifiers = TALL_PHONE)
    public void replyWithdrawAndKeepOnTheAdsTab() {
        signIn("alice", "alice-pass");
        MainActivity main = openAdsTab();
        final RecyclerView recycler = (RecyclerView) main.findViewById(R.id.ads_recycler);
        View demands = main.findViewById(R.id.ads_filter_checkbox_demands);
        card(recycler, "ad-4").findViewById(R.id.item_ad_button_reply).performClick();
        tick(demands, recycler);
        waitUntil(replied(recycler, "ad-4"));
        card(recycler, "ad-4").findViewById(R.id.item_ad_button_reply).performClick();
        tick(demands, recycler);
        waitUntil(not(replied(recycler, "ad-4")));
        assertFalse(state().ad("ad-4").replies.containsKey("alice"));

        // Keep is tapped on ad-1; Offers is ticked while the call runs.
        card(recycler, "ad-1").findViewById(R.id.item_ad_button_keep).performClick();
        tick(main.findViewById(R.id.ads_filter_checkbox_offers), recycler);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The keep button hides once the server has extended the ad.
                return !card(recycler, "ad-1").findViewById(R.id.item_ad_button_keep).isShown();
            }
        });
    }

    // J14: bob has neither phone nor e-mail: his reply leads him to his profile instead
    @Test
    @Config(qualifiers = TALL_PHONE)
    public void replyWithoutContactDetailsLeadsToTheProfile() {
        signIn("bob", "bob-pass");
        MainActivity main = openAdsTab();
        RecyclerView recycler = (RecyclerView) main.findViewById(R.id.ads_recycler);
        // With no contact details, the reply opens a dialog instead of calling the server.
        card(recycler, "ad-4").findViewById(R.id.item_ad_button_reply).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // This throws if the profile activity was not started.
        nextStarted(main, ITPUserProfileActivity.class);
        // No reply was stored for bob's attempt.
        assertTrue(state().ad("ad-4").replies.isEmpty());
    }

    // J15: delete my ad, "Offers" on: hidden on the server; undo makes it public again
    @Test
    @Config(qualifiers = "sw600dp")
    public void deleteMyAdAndUndo() {
        signIn("alice", "alice-pass");
        AdsActivity ads = openAdsActivity();
        waitForAds(ads, 5);
        openFilters(ads).findViewById(R.id.ads_filter_checkbox_offers).performClick();
        // With Offers on, three cards remain, including ad-1, which is then deleted.
        card(waitForAds(ads, 3), "ad-1").findViewById(R.id.item_ad_button_delete).performClick();
        waitForAds(ads, 2);
        assertEquals(ITClassifiedAd.Visibility.HIDDEN, state().ad("ad-1").visibility);
        // The snackbar shows the deletion and carries the undo used next.
        assertEquals("Ad deleted", snackbar(ads));

        ads.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action).performClick();
        waitForAds(ads, 3);
        // The undo sets the ad back to public on the server.
        assertEquals(ITClassifiedAd.Visibility.PUBLIC, state().ad("ad-1").visibility);
    }

    // J16: keep my ad that expires in 3 days, the filters changing while the call runs: the
    // server moves its expiry 30 days on, and the card, with that date, warns no more
    @Test
    @Config(qualifiers = "sw600dp")
    public void keepMyAdThatExpiresSoon() {
        signIn("alice", "alice-pass");
        AdsActivity ads = openAdsActivity();
        final RecyclerView recycler = waitForAds(ads, 5);
        View card = card(recycler, "ad-1");
        // The card shows the expiry warning before the keep.
        assertEquals("Expires in 2 days", ((TextView) card.findViewById(R.id.item_ad_text_expiry)).getText().toString());
        View offers = openFilters(ads).findViewById(R.id.ads_filter_checkbox_offers);
        card.findViewById(R.id.item_ad_button_keep).performClick();
        tick(offers, recycler);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !card(recycler, "ad-1").findViewById(R.id.item_ad_button_keep).isShown();
            }
        });
        assertFalse(card(recycler, "ad-1").findViewById(R.id.item_ad_text_expiry).isShown());
        // The new expiry lies more than 29 days ahead.
        assertTrue(state().ad("ad-1").ad.expirationDate > System.currentTimeMillis() + 29 * DateUtils.DAY_IN_MILLIS);
    }

    // J17: AdsActivity's contact dialog for emma (e-mail only); its button sends an e-mail
    @Test
    @Config(qualifiers = "sw600dp")
    public void contactAReplierFromAdsActivity() {
        signIn("alice", "alice-pass");
        AdsActivity ads = openAdsActivity();
        ViewGroup replies = (ViewGroup) card(waitForAds(ads, 5), "ad-2").findViewById(R.id.item_ad_layout_replies);
        // ad-2's replies are from Dominique and Emma, in that order.
        assertEquals(Arrays.asList("Dominique Martin", "Emma Petit"), texts(replies, R.id.item_ad_reply_text_contact));
        replies.getChildAt(1).findViewById(R.id.item_ad_reply_button_contact).performClick();
        idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Passing -1 collects every shown text in the dialog, in tree order: name, e-mail, button.
        assertEquals(Arrays.asList("Emma Petit", "emma.petit@mail.example", "Email"), texts(dialog, -1));
        dialog.findViewById(R.id.contact_button_email).performClick();
        // Any activity started next is taken as the e-mail intent.
        assertMail(nextStarted(ads, null));
    }

    // J17: the Ads tab's bottom sheet: call and SMS for dominique (phone), e-mail for emma
    @Test
    @Config(qualifiers = TALL_PHONE)
    public void contactAReplierFromTheAdsTab() {
        // The telephony feature makes the sheet offer Call and SMS for a replier with a phone
        // number.
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        signIn("alice", "alice-pass");
        MainActivity main = openAdsTab();
        ViewGroup replies = (ViewGroup) card((RecyclerView) main.findViewById(R.id.ads_recycler), "ad-2")
                .findViewById(R.id.item_ad_layout_replies);
        View dominique = replies.getChildAt(0).findViewById(R.id.item_ad_reply_button_contact);
        List<String> phone = Arrays.asList("Contact Dominique Martin", "Call", "SMS");
        // Item 0 of Dominique's sheet is Call and item 1 is SMS.
        Intent call = contactBy(main, dominique, phone, 0);
        assertEquals(Arrays.asList(Intent.ACTION_DIAL, "tel:+33 6 22 33 44 55"), Arrays.asList(call.getAction(), call.getDataString()));
        Intent sms = contactBy(main, dominique, phone, 1);
        assertEquals(Arrays.asList(Intent.ACTION_SENDTO, "smsto:+33 6 22 33 44 55"), Arrays.asList(sms.getAction(), sms.getDataString()));
        View emma = replies.getChildAt(1).findViewById(R.id.item_ad_reply_button_contact);
        assertMail(contactBy(main, emma, Arrays.asList("Contact Emma Petit", "Email"), 0));
    }

    private static void assertMail(Intent mail) {
        // The e-mail goes to the replier, and its subject is the ad's category label.
        assertEquals(Arrays.asList(Intent.ACTION_SEND, "emma.petit@mail.example", "Services"), Arrays.asList(mail.getAction(),
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0], mail.getStringExtra(Intent.EXTRA_SUBJECT)));
    }

    /** Tap a reply's contact button, check the sheet's title and items, pick one: its intent */
    private static Intent contactBy(Activity activity, View contactButton, List<String> sheetTexts, int item) {
        // The empty loop drains earlier started intents so that the one returned is the contact's.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // Drop the intents started before
        }
        contactButton.performClick();
        idle();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The sheet's title comes first, then the titles of its items, as sheetTexts lists them.
        List<String> shown = texts(sheet, com.cocosw.bottomsheet.R.id.bottom_sheet_title);
        shown.addAll(texts(sheet, com.cocosw.bottomsheet.R.id.bs_list_title));
        assertEquals(sheetTexts, shown);
        ((GridView) sheet.findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview)).performItemClick(null, item, item);
        // A null type takes whatever is started next.
        return nextStarted(activity, null);
    }

    /** The tablet dashboard's "all" button */
    private AdsActivity openAdsActivity() {
        // Built and set up at once, for tests that don't keep the controller.
        return adsActivity().setup().get();
    }

    private ActivityController<AdsActivity> adsActivity() {
        // The dashboard's "all" button starts AdsActivity; the controller is returned unbuilt, so
        // callers can keep it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.dashboard_ads_button_all).performClick();
        return Robolectric.buildActivity(AdsActivity.class, nextStarted(main, AdsActivity.class));
    }

    /** AdsActivity's filter dialog, opened from its menu: its views */
    private static View openFilters(AdsActivity ads) {
        // Idling lets the dialog show before the latest one is read.
        shadowOf(ads).clickMenuItem(R.id.menu_filter);
        idle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The phone's main screen on its Ads tab, its five ads and categories loaded */
    private MainActivity openAdsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.main_tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        waitForAds(main, 5);
        // Waiting for the category labels makes the toggles ready for tapToggle.
        waitForTexts(main.findViewById(R.id.ads_filter_recycler), R.id.itp_toggle_text_label, "Carpooling", "Goods", "Services");
        return main;
    }

    private static RecyclerView waitForAds(Activity activity, final int count) {
        final RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.ads_recycler);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Also waits until no title reads "goods", the category key as the server stores
                // it rather than its label "Goods".
                return texts(recycler, R.id.item_ad_text_description).size() == count
                        && !texts(recycler, R.id.item_ad_text_title).contains("goods");
            }
        });
        return recycler;
    }

    private static void waitForTexts(final View root, final int id, String... expected) {
        final List<String> list = Arrays.asList(expected);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(root, id).equals(list);
            }
        });
    }

    /** Tick a filter's box while a call runs: the list is laid out before the call's answer */
    private static void tick(View box, View list) {
        box.performClick();
        // Measuring and laying out at the current size makes the list draw the filtered ads at
        // once, before the call's answer comes back.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** Whether the ad's card shows my reply */
    private Callable<Boolean> replied(final RecyclerView recycler, final String id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Index 0 of the compound drawables is the start one.
                return ((TextView) card(recycler, id).findViewById(R.id.item_ad_button_reply)).getCompoundDrawables()[0] != null;
            }
        };
    }

    private static Callable<Boolean> not(final Callable<Boolean> condition) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Exceptions from the wrapped condition pass through unchanged.
                return !condition.call();
            }
        };
    }

    private ITClassifiedAd ad(int number) {
        return state().ad("ad-" + number).ad;
    }

    /** The ids of the ads whose cards are shown, in order, found by their texts */
    private List<String> shownAds(RecyclerView recycler, int textId) {
        // Idling a second of main-looper time lets delayed posts on the list run before its texts
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> ids = new ArrayList<>();
        for (String text : texts(recycler, textId)) {
            // Each text is matched against every ad on the server, so two ads with the same text
            // would both be listed.
            for (StubState.Ad ad : state().ads) {
                if (text.equals(ad.ad.text)) {
                    ids.add(ad.ad.id);
                }
            }
        }
        return ids;
    }

    private View card(RecyclerView recycler, String id) {
        for (int i = 0; i < recycler.getChildCount(); i++) {
            // A card is matched by its description text; state().ad(id) must exist.
            if (texts(recycler.getChildAt(i), R.id.item_ad_text_description).contains(state().ad(id).ad.text)) {
                return recycler.getChildAt(i);
            }
        }
        // Thrown when the ad's card is not laid out, such as when it is filtered or out of view.
        throw new AssertionError("No card of " + id);
    }

    /** Open the category list of the new ad form and tap one (by label: carpooling, goods, services) */
    private static void pickCategory(final AutoCompleteTextView field, int position) {
        // Clearing the text makes the dropdown offer every category; the wait is for all three.
        field.setText("");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return field.getAdapter().getCount() == 3;
            }
        });
        field.performClick();
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // The item's view is built from the adapter so that the click carries a real view.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Press Done and wait for the form to close: its result */
    private static Intent publish(final NewAdActivity form) {
        shadowOf(form).clickMenuItem(R.id.itp_menu_action_done);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The form finishes only after the server has accepted the ad.
                return form.isFinishing();
            }
        });
        return shadowOf(form).getResultIntent();
    }

    private static void tapToggle(RecyclerView recycler, String label) {
        // Every toggle with that label is tapped; a label that is not shown taps nothing.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (texts(recycler.getChildAt(i), R.id.itp_toggle_text_label).contains(label)) {
                recycler.getChildAt(i).performClick();
            }
        }
    }

    /** The next activity started of that class (any when null), skipping others */
    private static Intent nextStarted(Activity activity, Class<?> type) {
        Intent intent;
        do {
            // Intents without a component or of another class are skipped; a null type takes the
            // first one.
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && type != null && (intent.getComponent() == null
                || !intent.getComponent().getClassName().equals(type.getName())));
        if (intent == null) {
            // Reached when the queue runs out before a match.
            throw new AssertionError("Not started: " + type);
        }
        return intent;
    }

    private static String snackbar(Activity activity) {
        idle();
        // The last snackbar text is taken, or null when none is shown.
        List<String> texts = texts(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text);
        return texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown text views with that id (any when -1), in tree order */
    private static List<String> texts(View view, int id) {
        List<String> result = new ArrayList<>();
        // Only shown TextViews count; -1 matches any id.
        if ((id == -1 || view.getId() == id) && view instanceof TextView && view.isShown()) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are visited in index order, which gives tree order for the whole
                // result.
                result.addAll(texts(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return result;
    }
}
