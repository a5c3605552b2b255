/*
 * Drives the chat screen through its media paths (a gallery pick, a camera capture, a held record
 * button, and taps on received pictures, places and voice clips) and checks each result on both
 * sides. The friend's side is checked through the JSON of what it received, and the user's side
 * through the chat's shown messages and cells. Each test makes the two people friends, has the
 * friend send first, then signs the user in and opens the chat, so the friend's message is the
 * chat's position 0. upload puts files on the server's store so incoming picture messages carry an
 * address the app can load.
 */
package com.gartarex.outlander.activity.im;

import static com.gartarex.outlander.Person.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartarex.outlander.Gallery;
import com.gartarex.outlander.Person;
import com.gartarex.outlander.R;
import com.gartarex.outlander.activity.LocationActivity;
import com.gartarex.outlander.im.message.CTImageMessage;
import com.gartarex.outlander.session.Session;
import com.lzy.imagepicker.ui.ImageBrowseActivity;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Pictures, voice and places in the chat: the phone's gallery, camera, microphone and speaker. */
public class ChatMediaTest extends ChatCase {

    /** A picture from the gallery and one from the camera reach the friend, who can load both. */
    @Test
    public void sendsImagesFromGalleryAndCamera() throws Exception {
        friends();
        ta.send(me.imId, "CT:TxtMsg", text("在吗"));
        signIn(me);
        ChatActivity chat = openChat();
        // Creates a 640×480 picture in the phone's gallery before the picker opens; it is then the
        // grid's first cell, clicked below.
        Gallery.take("beach.2024", 640, 480, 0x3366CC);

        phone.click(R.id.btn_more);
        phone.clickText("相册");
        ImageGridActivity grid = phone.screen(ImageGridActivity.class);
        // Lets the grid lay out its cells first; getChildAt(0) returns null while no child view is
        // attached.
        phone.settle();
        GridView pictures = grid.findViewById(com.lzy.imagepicker.R.id.ip_grid);
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        phone.click(com.lzy.imagepicker.R.id.ip_btn_action);
        phone.screen(ChatActivity.class);
        // The size checked here is what the friend fetches from the message's address, not what
        // the chat shows.
        assertPictureArrives(640, 480);
        // Two shown messages: the friend's opening text and the picture just sent.
        assertTrue(phone.waitFor(() -> shown(chat).size() == 2, 5000));
        assertTrue(shown(chat).get(1).getContent() instanceof CTImageMessage);

        // The "+" key stays on after a send (the chat does not hand keyboard changes to its bar):
        // the first tap turns it off, the second opens the panel again.
        phone.click(R.id.btn_more);
        if (!phone.text().contains("拍照")) {
            phone.click(R.id.btn_more);
        }
        phone.clickText("拍照");
        // The camera runs outside the app, so its intent is caught and the test plays the camera's
        // part.
        assertTrue(phone.waitFor(() -> !phone.outside().isEmpty(), 5000));
        Intent camera = phone.outside().get(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 300×400 picture into the file behind the Uri the app passed as EXTRA_OUTPUT,
        // where a camera app would save its shot.
        Files.copy(Gallery.take("selfie", 300, 400, 0xCC3366).toPath(), Gallery.file(output).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // The answer carries no data intent, so the app must read the shot from the output Uri it
        // chose itself.
        phone.answer(camera, Activity.RESULT_OK, null);
        assertPictureArrives(300, 400);
        // Three: the opening text, the gallery picture and the camera picture.
        assertTrue(phone.waitFor(() -> shown(chat).size() == 3, 5000));
    }

    /** The friend gets a CT:ImgMsg, named .jpg, whose address serves a JPEG of the picture's size. */
    private void assertPictureArrives(int w, int h) throws Exception {
        // Each entry's content field holds the message body as a JSON string, parsed again below.
        List<JSONObject> got = received(ta, "CT:ImgMsg");
        assertEquals(1, got.size());
        assertTrue(JSON.parseObject(got.get(0).getString("content")).getString("filename").endsWith(".jpg"));
        String url = JSON.parseObject(got.get(0).getString("content")).getString("imageUrl");
        // ImageIO fetches the address over HTTP and answers null when the bytes are not an image
        // it can read, hence the non-null check naming the url.
        java.awt.image.BufferedImage picture = javax.imageio.ImageIO.read(new URL(url));
        assertNotNull("no picture at " + url, picture);
        // Width and height must match the source, e.g. 300 wide by 400 high for the camera shot,
        // so the sent file keeps its size and orientation.
        assertEquals(w, picture.getWidth());
        assertEquals(h, picture.getHeight());
    }

    /** Holding the record button records a clip that the friend receives; tapping it plays it. */
    @Test
    public void recordsSendsAndPlaysVoice() throws Exception {
        // Every source reports a 1500 ms duration with no preparation delay, so a clip finishes
        // playing soon after it starts in simulated time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        friends();
        ta.send(me.imId, "CT:TxtMsg", text("在吗"));
        signIn(me);
        ChatActivity chat = openChat();
        phone.click(R.id.btn_voice);
        View record = chat.findViewById(R.id.btn_start_record);
        assertEquals(View.VISIBLE, record.getVisibility());
        // Pressing down starts a recording, which creates a single file in the user's voice
        // directory.
        touch(record, MotionEvent.ACTION_DOWN);
        File voiceDir = new File(Session.getSession().getUser().getVoiceDirectory());
        assertTrue(phone.waitFor(() -> voiceDir.listFiles().length == 1, 3000));
        // Known bytes written into the recording file let the test compare the friend's copy byte
        // for byte.
        byte[] speech = "#!AMR\nhello".getBytes("UTF-8");
        try (OutputStream mic = new FileOutputStream(voiceDir.listFiles()[0])) {
            mic.write(speech);
        }
        // The condition never holds, so this only lets 1.3 s pass with the button held; the
        // duration is then expected between 1 and 3 seconds.
        phone.waitFor(() -> false, 1300);
        touch(record, MotionEvent.ACTION_UP);

        List<JSONObject> got = received(ta, "RC:VcMsg");
        assertEquals(1, got.size());
        JSONObject voice = JSON.parseObject(got.get(0).getString("content"));
        int seconds = voice.getIntValue("duration");
        assertTrue(seconds >= 1 && seconds <= 3);
        // The voice body's content field is the clip file Base64-encoded.
        assertArrayEquals(speech, Base64.decode(voice.getString("content"), Base64.DEFAULT));
        assertTrue(phone.waitFor(() -> shown(chat).size() == 2, 5000));
        phone.settle();
        // The cell shows the whole seconds followed by ″, e.g. a duration of 1 reads "1″".
        assertEquals(seconds + "″", ((TextView) cell(chat, 1, R.id.cell_voice_duration)).getText().toString());
        assertPlays(chat, 1);
    }

    /** Taps a voice cell: its clip plays, the icon shows it, and it stops when the clip ends. */
    private void assertPlays(ChatActivity chat, int position) {
        cell(chat, position, R.id.cell_user_bubble).performClick();
        // Runs the posted work of the tap so the icon's selected state is set before it is read.
        phone.step();
        View icon = cell(chat, position, R.id.cell_voice_icon);
        assertTrue(icon.isSelected());
        // With the 1500 ms clip set by the caller, the player's completion clears the selected
        // state well within 5 s.
        assertTrue(phone.waitFor(() -> !icon.isSelected(), 5000));
    }

    /** A received picture opens full size, a received place opens read-only on the map, a received voice plays. */
    @Test
    public void opensReceivedPictureLocationAndVoice() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        friends();
        String url = upload(ta, Gallery.take("cat", 320, 240, 0x33CC66));
        JSONObject picture = new JSONObject();
        picture.put("filename", "cat.jpg");
        picture.put("imageUrl", url);
        ta.send(me.imId, "CT:ImgMsg", picture);
        // The place message carries the same picture fields as well as its coordinates and address
        // text.
        JSONObject place = new JSONObject();
        place.put("filename", "cat.jpg");
        place.put("imageUrl", url);
        place.put("latitude", 39.9088);
        place.put("longitude", 116.3974);
        place.put("address", "北京市东城区东长安街");
        place.put("position", "天安门");
        ta.send(me.imId, "CT:LBSMsg", place);
        JSONObject voice = new JSONObject();
        voice.put("content", Base64.encodeToString("#!AMR\nhi".getBytes("UTF-8"), Base64.NO_WRAP));
        voice.put("duration", 2);
        ta.send(me.imId, "RC:VcMsg", voice);
        signIn(me);
        ChatActivity chat = openChat();
        // Messages are indexed in the order sent: picture 0, place 1, voice 2.
        assertTrue(phone.waitFor(() -> shown(chat).size() == 3, 5000));

        cell(chat, 0, R.id.cell_user_bubble).performClick();
        ImageBrowseActivity browse = phone.screen(ImageBrowseActivity.class);
        View pages = browse.findViewById(com.lzy.imagepicker.R.id.ip_viewpager);
        // The page's image loads from the url asynchronously, so the wait ends only once one
        // ImageView has a drawable.
        assertTrue(phone.waitFor(() -> ofType(pages, ImageView.class).size() == 1
                && ((ImageView) ofType(pages, ImageView.class).get(0)).getDrawable() != null, 10000));
        // The title counts the chat's pictures, here "1/1" for the only picture.
        assertEquals("1/1", ((TextView) browse.findViewById(com.lzy.imagepicker.R.id.ip_tv_title)).getText().toString());
        phone.back();
        phone.screen(ChatActivity.class);

        cell(chat, 1, R.id.cell_user_bubble).performClick();
        LocationActivity map = phone.screen(LocationActivity.class);
        // Coordinates are shown with six decimals: 39.9088 reads 39.908800.
        assertEquals("39.908800, 116.397400", ((TextView) map.findViewById(R.id.location_coordinate)).getText().toString());
        // A hidden send button leaves the map read-only.
        assertEquals(View.GONE, map.findViewById(R.id.location_send).getVisibility());
        phone.back();
        phone.screen(ChatActivity.class);

        // The sent duration 2 reads "2″".
        assertEquals("2″", ((TextView) cell(chat, 2, R.id.cell_voice_duration)).getText().toString());
        assertPlays(chat, 2);

        // A picture that comes without a file name opens as the second of the chat's two.
        JSONObject unnamed = new JSONObject();
        unnamed.put("imageUrl", upload(ta, Gallery.take("dog", 240, 320, 0x6633CC)));
        ta.send(me.imId, "CT:ImgMsg", unnamed);
        assertTrue(phone.waitFor(() -> shown(chat).size() == 4, 10000));
        phone.settle();
        cell(chat, 3, R.id.cell_user_bubble).performClick();
        browse = phone.screen(ImageBrowseActivity.class);
        // The chat now holds picture, place, voice and picture; "2/2" shows that the place is not
        // counted as a picture even though it carries an imageUrl.
        assertEquals("2/2", ((TextView) browse.findViewById(com.lzy.imagepicker.R.id.ip_tv_title)).getText().toString());
    }

    private void touch(View view, int action) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are equal, and the touch lands at the view's centre; the caller
        // sends the matching up event itself.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        phone.step();
    }

    /** Uploads a file to the server's store as the person's app would, answering its address. */
    private static String upload(Person p, File file) throws Exception {
        // The store key is the file name with the chat_ prefix, and the returned address ends with
        // that same key.
        String key = "chat_" + file.getName();
        // The upload token comes from the API for that key, authorised by the person's login
        // token.
        String token = p.api("getRongCloudUploadKey", "token", p.token, "key", key)
                .getJSONObject("data").getString("uploadToken");
        // The file is POSTed as raw bytes, with key and token passed in the query string.
        HttpURLConnection c = (HttpURLConnection) new URL(Person.BASE + "api/upload?key=" + key + "&token=" + token)
                .openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(Files.readAllBytes(file.toPath()));
        }
        // A non-200 reply fails the test before any message refers to the file.
        assertEquals(200, c.getResponseCode());
        return Person.BASE + "img/" + key;
    }
}
