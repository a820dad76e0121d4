/*
 * Robolectric tests that drive the main activity through the share flows the way a user would, by
 * tapping Share, choosing a kind and sending to everyone. Each test then checks the packet a Peer
 * received and the row the message list shows. Static helpers fetch the newest dialog or sheet,
 * open the More sheet, answer permission requests and feed gallery, crop and contact-picker
 * results through the shadow activity, each checking the request code the app used. A Peer is made
 * after start, and its found list collects the published packets in order. Each packet starts with
 * a type digit followed by ANN.
 */
package com.evvero.shat;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvero.shat.base.DialogActivity;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;

import static com.evvero.shat.AppHost.idle;
import static com.evvero.shat.AppHost.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 15, 16, 17 and 22 of JOBS.md: share a link, a photo or a contact; the help buttons. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    /** Ann's packet header after the type: public channel, avatar 3, grade 1, level 1. */
    static final String ANN = " 00300000001001000Ann.";

    /** The app started with a saved profile (Ann, avatar 3), as MainActivity. */
    static DialogActivity start(long coins) throws Exception {
        // The profile is saved before launch, so the app starts with it already in place.
        AppHost.saveProfile("Ann", 3, coins);
        return (DialogActivity) AppHost.launch();
    }

    /**
     * Each click that opens a new dialog makes this return that new one, so callers read it again
     * after every step.
     */
    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The last DialogPlus sheet put into the decor view. */
    static View sheet(Activity main) {
        // Idles first so that a sheet added by pending main-thread work is already attached.
        idle();
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        // The sheet is taken to be the decor view's last child, so anything added after it would
        // be returned instead.
        return decor.getChildAt(decor.getChildCount() - 1);
    }

    /** Opens the More sheet and taps the options at the given positions; a sheet shows only when none is there. */
    static void more(Activity main, int... taps) {
        // Waiting one second lets delayed main-thread work, such as a closing sheet, finish before
        // the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.more_button).performClick();
        for (int tap : taps) {
            // The sheet is looked up again on every tap, so a tap that opens a nested sheet has
            // its next row read from the new sheet.
            AppHost.row(sheet(main), R.id.recycler_options, tap).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The system's permission dialog for the last request, answered yes. */
    static void grant(Activity main, int code) {
        // Fails when the latest request was made with a different code, which also checks which
        // permission step the app reached.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(code, request.requestCode);
        // The grant is recorded in the shadow application first, so permission checks made in the
        // callback see it.
        shadowOf(main.getApplication()).grantPermissions(request.requestedPermissions);
        // 0 is PackageManager.PERMISSION_GRANTED for the single requested permission.
        main.onRequestPermissionsResult(code, request.requestedPermissions, new int[]{0});
    }

    /** The message list's row at the given position. */
    static View row(Activity main, int position) {
        return AppHost.row(main.getWindow().getDecorView(), R.id.message_list, position);
    }

    @Test
    public void linkJob() throws Exception {
        DialogActivity main = start(50L);
        Peer peer = new Peer();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The link dialog is expected to open with this clipboard text already filled in.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://example.com/a"));
        main.findViewById(R.id.main_share_button).performClick();
        dialog().findViewById(R.id.card_link).performClick();
        Dialog link = dialog();
        EditText input = link.findViewById(R.id.link_input);
        assertEquals("https://example.com/a", input.getText().toString());

        // An empty input, then one without a scheme, must each give a message and keep the link
        // dialog open, so the same input is reused.
        input.setText("");
        link.findViewById(R.id.prompt_select_okay).performClick();
        assertTrue(texts(main).contains("Enter a link."));
        input.setText("example.com");
        link.findViewById(R.id.prompt_select_okay).performClick();
        assertTrue(texts(main).contains("Enter a full link, such as https://example.com."));
        input.setText("https://example.com/b");
        link.findViewById(R.id.prompt_select_okay).performClick();
        // A valid link moves on to the recipient dialog, and "everyone" sends it.
        dialog().findViewById(R.id.card_everyone).performClick();

        idle();
        // Type digit 5 marks a link packet, and the link follows the header unchanged.
        assertEquals(Arrays.asList("5" + ANN + "https://example.com/b"), peer.found);
        TextView shown = row(main, 0).findViewById(R.id.message_content);
        assertEquals("https://example.com/b", shown.getText().toString());
        // The shown link carries an underline span from its first character.
        assertEquals(1, ((Spanned) shown.getText()).getSpans(0, 1, UnderlineSpan.class).length);
        shown.performClick();
        // Tapping the link starts an ACTION_VIEW intent for exactly that URI.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://example.com/b"), opened.getData());

        // With checkActivities on, starting an intent that no activity resolves fails. The second
        // tap must start nothing, and no exception may reach the test.
        shadowOf(main.getApplication()).checkActivities(true);
        shown.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** A 300 px picture in the cache folder: one colour, or noise that compresses badly. */
    private static Uri picture(Activity main, String name, boolean noisy) throws Exception {
        // 300 × 300 = 90,000 pixels.
        int[] pixels = new int[300 * 300];
        // The fixed seed makes the noisy picture the same on every run.
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            // ORing with 0xff000000 makes every random pixel fully opaque; the plain picture is
            // one opaque colour.
            pixels[i] = noisy ? random.nextInt() | 0xff000000 : 0xff3366aa;
        }
        File file = new File(main.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG at quality 100 is lossless, so noise gives a large file while one colour gives a
            // small one.
            Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The gallery picks a picture and UCrop writes it, cropped, where it was told to. */
    private static void pickAndCrop(Activity main, boolean noisy) throws Exception {
        // 9012 is the gallery pick request code, which must follow granting permission 101.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(9012, pick.requestCode);
        Uri picked = picture(main, "picked.png", noisy);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // After a pick the app must start UCrop with request code 69 and the picked URI as its
        // input.
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(69, crop.requestCode);
        assertEquals(picked, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        Uri cropped = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The cropped file is written to the cache folder under the output URI's last path
        // segment, so this assumes the app's crop target lies there.
        picture(main, cropped.getLastPathSegment(), noisy);
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
    }

    @Test
    public void photoJob() throws Exception {
        DialogActivity main = start(50L);
        Peer peer = new Peer();
        main.findViewById(R.id.main_share_button).performClick();
        dialog().findViewById(R.id.card_photo).performClick();
        // Permission request 101 comes before the gallery is opened.
        grant(main, 101);
        pickAndCrop(main, false);
        dialog().findViewById(R.id.card_everyone).performClick();
        idle();
        String sent = peer.found.get(0);
        // Type digit 3 marks a photo packet, and the encoded picture follows the header.
        assertTrue(sent.startsWith("3" + ANN));
        assertNotNull(((ImageView) row(main, 0).findViewById(R.id.preview_image)).getDrawable());

        // Index 2 of the More list is Share, and index 0 of that page is the photo, contact, card
        // or link entry.
        more(main, 2, 0);
        dialog().findViewById(R.id.card_photo).performClick();
        pickAndCrop(main, true);
        // The noisy picture is too large after cropping, so only a message appears and nothing is
        // published.
        assertTrue(texts(main).contains("This photo is too large to send."));
        assertEquals(Arrays.asList(sent), peer.found);

        // A second sender's packet reuses the sent picture: everything after the first '.' in the
        // sent packet is the payload.
        peer.publish("3 00500000001001000Bob." + sent.substring(sent.indexOf('.') + 1));
        // Row 1 is the received message, since row 0 holds the one sent earlier.
        View received = row(main, 1);
        received.findViewById(R.id.preview_image).performClick();
        assertNotNull(((ImageView) dialog().findViewById(R.id.previewer)).getDrawable());
        received.findViewById(R.id.save_button).performClick();
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // The output stream is registered for media item 1 before the grant, so the save that
        // follows writes into gallery.
        shadowOf(main.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery);
        // Saving waits for write permission 102, and the success message and the bytes appear only
        // after it is granted.
        grant(main, 102);
        assertTrue(texts(main).contains("Photo saved to your gallery."));
        assertTrue(gallery.size() > 0);
    }

    /** The phone's contacts: contact 7, Cy Lee, with one number. */
    public static class ContactBook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Phone queries match only the exact selection "contact_id = 7", and contact queries
            // match a last path segment of "7"; anything else gets an empty cursor with the right
            // columns.
            boolean phones = uri.equals(Phone.CONTENT_URI);
            MatrixCursor rows = new MatrixCursor(phones ? new String[]{Phone.NUMBER} : new String[]{Contacts._ID, Contacts.DISPLAY_NAME});
            // Only one row is ever added, so the picked contact has exactly one number.
            if (phones ? "contact_id = 7".equals(selection) : uri.getLastPathSegment().equals("7")) {
                rows.addRow(phones ? new Object[]{"555 0101"} : new Object[]{7, "Cy Lee"});
            }
            return rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactJob() throws Exception {
        // Registered under the contacts authority before start, so the app's contact queries reach
        // this provider.
        Robolectric.setupContentProvider(ContactBook.class, "com.android.contacts");
        DialogActivity main = start(50L);
        Peer peer = new Peer();
        main.findViewById(R.id.main_share_button).performClick();
        dialog().findViewById(R.id.card_contact).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // 82 is the contact pick code, and the pick intent targets Contacts.CONTENT_URI.
        assertEquals(82, pick.requestCode);
        assertEquals(Contacts.CONTENT_URI, pick.intent.getData());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, 7)));
        // Permission 106 is requested after the pick returns, before the number is read.
        grant(main, 106);
        dialog().findViewById(R.id.card_everyone).performClick();

        idle();
        // Type digit 4 marks a contact, sent as card text: the name with _(NM)_, then the number
        // with _(CA)_.
        assertEquals(Arrays.asList("4" + ANN + "Cy Lee_(NM)_555 0101_(CA)_"), peer.found);
        assertTrue(AppHost.texts(row(main, 0)).contains("Cy Lee"));
    }

    /** Taps the help button under root; the help dialog shows the given title and text. */
    private static void help(View root, int title, int text) {
        root.findViewById(R.id.help).performClick();
        Dialog help = dialog();
        // Both texts are compared with the strings resolved from the help dialog's own context.
        assertEquals(help.getContext().getString(title), ((TextView) help.findViewById(R.id.title)).getText().toString());
        assertEquals(help.getContext().getString(text), ((TextView) help.findViewById(R.id.descript)).getText().toString());
    }

    @Test
    public void helpJob() throws Exception {
        DialogActivity main = start(50L);
        main.findViewById(R.id.main_share_button).performClick();
        Dialog share = dialog();
        // The share dialog's help is checked first; the link and recipient dialogs follow, each
        // with its own strings.
        help(share.getWindow().getDecorView(), R.string.help_share_title, R.string.help_share_description);
        share.findViewById(R.id.card_link).performClick();
        Dialog link = dialog();
        help(link.getWindow().getDecorView(), R.string.help_link_title, R.string.help_link_description);
        ((EditText) link.findViewById(R.id.link_input)).setText("https://example.com");
        link.findViewById(R.id.prompt_select_okay).performClick();
        help(dialog().getWindow().getDecorView(), R.string.help_recipient_title, R.string.help_recipient_description);

        main.findViewById(R.id.main_share_button).performClick();
        dialog().findViewById(R.id.card_card).performClick();
        Dialog cards = dialog();
        help(cards.getWindow().getDecorView(), R.string.help_card_title, R.string.help_card_description);
        // An empty card book's add button opens a sheet rather than a dialog, so its help is found
        // through sheet().
        cards.findViewById(R.id.card_empty_add).performClick();
        help(sheet(main), R.string.help_create_card_title, R.string.help_create_card_description);

        // The sheet is closed first so that the More button is reachable again.
        sheet(main).findViewById(R.id.prompt_select_close).performClick();
        // Index 2 is Share, and index 1 of that page is Scent.
        more(main, 2, 1);
        help(dialog().getWindow().getDecorView(), R.string.help_scent_title, R.string.help_scent_description);
    }
}
