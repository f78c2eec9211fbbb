/*
 * Robolectric tests that start the main activity, seed its shared relation database with four
 * relations, and reach the tree and face screens through the drawer the way a user would. What
 * each screen shows is then checked against what a freshly loaded database holds. The helpers form
 * a chain: open selects a drawer item and builds the started activity from the captured intent,
 * and select lays out the first list and clicks a row. fill types into the add or edit dialog,
 * names reads a tree back as comma-joined names, and reloaded loads storage anew so that only
 * persisted changes count. The last tests call the face view's box and NV21 conversion code and
 * the database directly.
 */
package com.melnerex.everlastingmemory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.google.android.material.navigation.NavigationView;
import com.melnerex.facer.FACER;
import com.melnerex.treeview.TreeViewAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/**
 * The family tree and face recognition screens, each started from the drawer as the app starts it,
 * and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RelationsTest {

  private EverlastingMemory mainActivity;
  private RelationDatabase db;
  /**
   * Ids that saveRelation gave Ann and Bob. Later tests expect them as Dan's parent, as Bob's id
   * after a rename, and as the id kept when a name is saved again.
   */
  private long ann, bob;

  /** Starts the app and stores Ann and Eve under the first root, Bob under Ann, Cy under the second. */
  @Before
  public void startApp() {
    mainActivity = Robolectric.buildActivity(EverlastingMemory.class).setup().get();
    db = AppState.INSTANCE.getRelationDatabase();
    ann = db.saveRelation("Ann", "mother", Relation.CODE_FIRST, null);
    // A parent is either a root code such as CODE_FIRST or another relation's id. Bob's parent is
    // Ann's id, so the tree draws him under her.
    bob = db.saveRelation("Bob", "brother", ann, null);
    db.saveRelation("Eve", "aunt", Relation.CODE_FIRST, null);
    // CODE_SECOND puts Cy in the second tab. Nothing is stored under CODE_THIRD, so the third tab
    // shows only its header row.
    db.saveRelation("Cy", "friend", Relation.CODE_SECOND, null);
  }

  /**
   * Finds the drawer item whose id is the screen's ordinal and lets the main activity's own
   * handler start the screen. The target activity is built from that very intent, so its extras
   * arrive as they do in the app. setup runs create, start and resume; idling the main looper then
   * runs any work the screen posted, so the lists are filled before a test reads them. The
   * controller is returned so that a test can drive the lifecycle further.
   */
  private <T extends Activity> ActivityController<T> open(NavigationMenu.Screen screen, Class<T> type) {
    NavigationView nav = mainActivity.findViewById(R.id.nav_view);
    mainActivity.onNavigationItemSelected(nav.getMenu().findItem(screen.ordinal()));
    ActivityController<T> c = Robolectric.buildActivity(type, shadowOf(mainActivity).getNextStartedActivity());
    c.setup();
    shadowOf(Looper.getMainLooper()).idle();
    return c;
  }

  private MyTreeRelationActivity openTree() {
    return open(NavigationMenu.Screen.TREE_RELATION, MyTreeRelationActivity.class).get();
  }

  /**
   * Joins the name of every adapter row's Relation in row order, which is the tree as drawn. Row 0
   * is the tab's header node and also carries a Relation, so a tab with one stored relation gives,
   * for example, "My family,Cy".
   */
  private static String names(ListView list) {
    TreeViewAdapter adapter = (TreeViewAdapter) list.getAdapter();
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < adapter.getCount(); i++) {
      s.append(i == 0 ? "" : ",").append(((Relation) adapter.getNode(i).getData()).getName());
    }
    return s.toString();
  }

  /**
   * Checks only that a tab exists under each tag, not how many tabs there are or their order.
   */
  private static void assertTabs(TabHost host, String... titles) {
    for (String title : titles) {
      assertNotNull(shadowOf(host).getSpecByTag(title));
    }
  }

  /** Touches the row at this position of the first tab. */
  private static void select(Activity a, int position) {
    ListView list = a.findViewById(R.id.list_view1);
    // A ListView makes no child views until it is measured and laid out. 3000 px of height leaves
    // room for every row these tests touch, so getChildAt(position) is not null. The position also
    // serves as the row id.
    list.measure(0, 0);
    list.layout(0, 0, 1000, 3000);
    list.performItemClick(list.getChildAt(position), position, position);
  }

  /**
   * Only types into the name and relationship fields; the caller then presses OK or Cancel.
   */
  private static void fill(Dialog d, String name, String relationship) {
    ((EditText) d.findViewById(R.id.edittext_relation)).setText(name);
    ((EditText) d.findViewById(R.id.edittext_rel)).setText(relationship);
  }

  /**
   * A new database on the same context, loaded from storage. A check on it sees what was
   * persisted, not what the shared instance or the screen holds in memory.
   */
  private RelationDatabase reloaded() {
    RelationDatabase fresh = new RelationDatabase(mainActivity);
    fresh.loadRelations();
    return fresh;
  }

  @Test
  public void treeShowsThreeTabsFilledDepthFirstAndTouchSelectsARow() {
    MyTreeRelationActivity a = openTree();
    assertTabs(a.findViewById(R.id.tab_host), "Family", "Friends", "Others");
    // Bob hangs under Ann, so he comes before Eve, who was stored after him.
    assertEquals("My family,Ann,Bob,Eve", names(a.findViewById(R.id.list_view1)));
    assertEquals("My family,Cy", names(a.findViewById(R.id.list_view2)));
    assertEquals("My family", names(a.findViewById(R.id.list_view3)));

    // Row 2 is Bob: the header is row 0 and Ann is row 1.
    select(a, 2);
    ListView list = a.findViewById(R.id.list_view1);
    assertEquals("Bob", ((TextView) list.getChildAt(2).findViewById(R.id.tree_node_title)).getText().toString());
    // The touched row turns blue while the other rows keep 0xff0099cc, as row 1 shows.
    assertEquals(Color.BLUE, ((CardView) list.getChildAt(2)).getCardBackgroundColor().getDefaultColor());
    assertEquals(0xff0099cc, ((CardView) list.getChildAt(1)).getCardBackgroundColor().getDefaultColor());
  }

  @Test
  public void addStoresUnderTheSelectedNodeAndShowsAtOnceCancelStoresNothing() {
    MyTreeRelationActivity a = openTree();
    // Row 1 is Ann, so Dan gets her id as his parent and is listed after Bob, her earlier child.
    select(a, 1);
    a.findViewById(R.id.fab_button_add).performClick();
    Dialog d = ShadowDialog.getLatestDialog();
    fill(d, "Dan", "son");
    d.findViewById(R.id.button_ok).performClick();
    assertFalse(d.isShowing());
    assertEquals("My family,Ann,Bob,Dan,Eve", names(a.findViewById(R.id.list_view1)));
    Relation dan = reloaded().findRelationByName("Dan");
    assertEquals(ann, dan.getParent());
    assertEquals("son", dan.getRelationship());

    select(a, 0);
    a.findViewById(R.id.fab_button_add).performClick();
    d = ShadowDialog.getLatestDialog();
    fill(d, "Zed", "uncle");
    d.findViewById(R.id.button_cancel).performClick();
    assertFalse(d.isShowing());
    // Still 5 rows: the header, Ann, Bob, Dan and Eve.
    assertEquals(5, ((ListView) a.findViewById(R.id.list_view1)).getAdapter().getCount());
    assertNull(reloaded().findRelationByName("Zed"));

    // A stored name added under Eve moves there, also when the tree opens again.
    select(a, 4);
    a.findViewById(R.id.fab_button_add).performClick();
    d = ShadowDialog.getLatestDialog();
    fill(d, "Bob", "nephew");
    d.findViewById(R.id.button_ok).performClick();
    // Five stored relations (Ann, Bob, Eve, Cy, Dan) means the second Bob reused the stored record
    // instead of adding a new one.
    assertEquals(5, reloaded().getRelations().size());
    assertEquals("My family,Ann,Dan,Eve,Bob", names(openTree().findViewById(R.id.list_view1)));
  }

  @Test
  public void editStoresTheNewRelationshipAndDeleteRemovesTheRowButNeverARoot() {
    MyTreeRelationActivity a = openTree();
    select(a, 2);
    a.findViewById(R.id.fab_button_edit).performClick();
    Dialog d = ShadowDialog.getLatestDialog();
    // The edit dialog opens filled with the selected relation's stored name and relationship.
    assertEquals("Bob", ((EditText) d.findViewById(R.id.edittext_relation)).getText().toString());
    assertEquals("brother", ((EditText) d.findViewById(R.id.edittext_rel)).getText().toString());
    fill(d, "Bob", "cousin");
    d.findViewById(R.id.button_ok).performClick();
    assertEquals("cousin", reloaded().findRelationByName("Bob").getRelationship());
    // The edit changes the relationship but keeps the parent.
    assertEquals(ann, reloaded().findRelationByName("Bob").getParent());

    select(a, 2);
    a.findViewById(R.id.fab_button_delete).performClick();
    assertEquals("My family,Ann,Eve", names(a.findViewById(R.id.list_view1)));
    assertNull(reloaded().findRelationByName("Bob"));

    // Row 0 is the header root. Delete and edit on it change neither the tree nor storage, which
    // still holds Ann, Eve and Cy.
    select(a, 0);
    a.findViewById(R.id.fab_button_delete).performClick();
    a.findViewById(R.id.fab_button_edit).performClick();
    assertEquals("My family,Ann,Eve", names(a.findViewById(R.id.list_view1)));
    assertEquals(3, reloaded().getRelations().size());
  }

  @Test
  public void editRenamesTheSameRelationInTheTreeAndInStorage() {
    MyTreeRelationActivity a = openTree();
    select(a, 1);
    a.findViewById(R.id.fab_button_add).performClick();
    fill(ShadowDialog.getLatestDialog(), "Dan", "son");
    ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
    // Bob was stored before the screen opened, Dan just now.
    String[] renamed = {"Rob", "Dana"};
    // After Dan was added under Ann, rows 2 and 3 are Bob and Dan.
    for (int i = 0; i < 2; i++) {
      select(a, 2 + i);
      a.findViewById(R.id.fab_button_edit).performClick();
      Dialog d = ShadowDialog.getLatestDialog();
      fill(d, renamed[i], "son");
      d.findViewById(R.id.button_ok).performClick();
    }
    assertEquals("My family,Ann,Rob,Dana,Eve", names(a.findViewById(R.id.list_view1)));
    RelationDatabase fresh = reloaded();
    // Still 5 records, and Rob keeps Bob's id, so both edits renamed in place instead of storing
    // new relations. No record may remain under Dan's old name.
    assertEquals(5, fresh.getRelations().size());
    assertEquals(bob, fresh.findRelationByName("Rob").getId());
    assertNull(fresh.findRelationByName("Dan"));
    assertEquals("My family,Ann,Rob,Dana,Eve", names(openTree().findViewById(R.id.list_view1)));
  }

  @Test
  public void aRowReusedForARelationWithoutPhotoShowsNoPhoto() {
    // Al, with a photo, is row 3 under Ann; once he is deleted, Eve takes his row.
    db.saveRelation("Al", "son", ann, new byte[640 * 480 * 3 / 2]);
    MyTreeRelationActivity a = openTree();
    ListView list = a.findViewById(R.id.list_view1);
    select(a, 3);
    // Al's row shows a drawable for his stored photo.
    assertNotNull(((ImageView) list.getChildAt(3).findViewById(R.id.tree_node_image)).getDrawable());
    a.findViewById(R.id.fab_button_delete).performClick();
    // Row 3 now shows Eve. Having no photo, she must leave the image empty rather than keep Al's.
    select(a, 3);
    assertEquals("Eve", ((TextView) list.getChildAt(3).findViewById(R.id.tree_node_title)).getText().toString());
    assertNull(((ImageView) list.getChildAt(3).findViewById(R.id.tree_node_image)).getDrawable());
  }

  @Test
  public void withNoSelectionAddEditAndDeleteSaySo() {
    // Speech is switched on before the screen opens. The last TextToSpeech instance is then taken
    // as the one the screen speaks with.
    SpeechHelper.setEnabled(true);
    MyTreeRelationActivity a = openTree();
    TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
    Dialog before = ShadowDialog.getLatestDialog();
    for (int id : new int[] {R.id.fab_button_add, R.id.fab_button_edit, R.id.fab_button_delete}) {
      // The toast and the spoken text are cleared each round, so each button's message is checked
      // on its own.
      ShadowToast.reset();
      shadowOf(tts).clearLastSpokenText();
      a.findViewById(id).performClick();
      assertEquals("Select a person first", ShadowToast.getTextOfLatestToast());
      assertEquals("Select a person first", shadowOf(tts).getLastSpokenText());
    }
    // The latest dialog is the same as before, so no button opened one, and four relations mean
    // nothing was stored or deleted.
    assertSame(before, ShadowDialog.getLatestDialog());
    assertEquals(4, db.getRelations().size());
  }

  @Test
  public void faceScreenFillsItsTabsAndLeavesTheRefusedEngineAlone() {
    ActivityController<MyFaceAnalysisActivity> c =
        open(NavigationMenu.Screen.FACE_RECOGNITION, MyFaceAnalysisActivity.class);
    MyFaceAnalysisActivity a = c.get();
    assertTabs(a.findViewById(R.id.tabHost), "Ancestors", "Descendants", "Collaterals");
    // The face screen's three lists hold the same relations, split by the same root codes, under a
    // "New member" header.
    assertEquals("New member,Ann,Bob,Eve", names(a.findViewById(R.id.one)));
    assertEquals("New member,Cy", names(a.findViewById(R.id.two)));
    assertEquals("New member", names(a.findViewById(R.id.three)));

    // Activation of the face engine fails in this run, and the screen reports the failure as an
    // alert dialog.
    AlertDialog fatal = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(fatal.isShowing());
    assertTrue(((TextView) fatal.findViewById(android.R.id.message)).getText().toString()
        .startsWith("FaceSDK activation failed: "));
    // The preview frame stays empty after setup and after a pause, resume, pause cycle, so no
    // lifecycle step adds a preview once activation has failed.
    assertEquals(0, ((FrameLayout) a.findViewById(R.id.previewLayout)).getChildCount());
    c.pause().resume().pause();
    assertEquals(0, ((FrameLayout) a.findViewById(R.id.previewLayout)).getChildCount());
  }

  @Test
  public void faceBoxAndYuvConversion() {
    FaceAnalysisView view = new FaceAnalysisView(mainActivity, null, null, null, null);
    FACER.FACER_Features eyes = new FACER.FACER_Features();
    eyes.features[0].x = 100;
    eyes.features[0].y = 200;
    eyes.features[1].x = 160;
    eyes.features[1].y = 200;
    FaceBounds box = new FaceBounds();
    // Eyes at (100,200) and (160,200) are 60 px apart, with their midpoint at x 130. The expected
    // box is 173 px square, runs from x 43 to 216, and spans from 60 px above the eye line to 113
    // px below it. The call returns 0 on success and -4 when no features are given.
    assertEquals(0, view.computeFaceBox(eyes, box));
    assertArrayEquals(new int[] {43, 140, 216, 313}, new int[] {box.left, box.top, box.right, box.bottom});
    assertEquals(-4, view.computeFaceBox(null, box));

    // 2x4 NV21: rows 0-1 share the grey V/U pair, rows 2-3 the red one (V first, then U).
    byte[] yuv = {(byte) 235, 16, (byte) 235, 16, 81, 81, 81, 81,
        (byte) 128, (byte) 128, (byte) 240, 90};
    // 3 RGB bytes per pixel: 2 x 4 x 3 = 24.
    byte[] rgb = new byte[24];
    FaceAnalysisView.yuvToRgb(rgb, yuv, 2, 4);
    int[] got = new int[24];
    // Java bytes are signed, so & 0xff reads them as 0 to 255.
    for (int i = 0; i < 24; i++) got[i] = rgb[i] & 0xff;
    // With neutral chroma, Y 235 gives 254 in every channel and Y 16 gives 0. Under V 240, U 90
    // the Y 81 pixels come out as 254,0,0.
    assertArrayEquals(new int[] {254, 254, 254, 0, 0, 0, 254, 254, 254, 0, 0, 0,
        254, 0, 0, 254, 0, 0, 254, 0, 0, 254, 0, 0}, got);
    // A buffer one byte short of 24 must throw IllegalArgumentException. An AssertionError is not
    // an IllegalArgumentException, so if nothing throws it escapes the catch and fails the test.
    try {
      FaceAnalysisView.yuvToRgb(new byte[23], yuv, 2, 4);
      throw new AssertionError("a short buffer must be refused");
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void aTouchBeforeAnyFrameSelectsNoFace() {
    FaceAnalysisView view = new FaceAnalysisView(mainActivity, null, null, null, null);
    // A touch before any frame has been analysed is still consumed, and selectedIndex stays at -1,
    // meaning no face is selected.
    assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0)));
    assertEquals(-1, view.selectedIndex);
  }

  @Test
  public void databaseSavesByNameAndDeletes() {
    // Saving an existing name returns that relation's id and overwrites its relationship, parent
    // and photo, both in memory and in storage. The count therefore stays at 4.
    assertEquals(ann, db.saveRelation("Ann", "grandmother", Relation.CODE_THIRD, new byte[] {7}));
    assertEquals(Relation.CODE_THIRD, db.findRelationByName("Ann").getParent());
    assertArrayEquals(new byte[] {7}, db.findRelationByName("Ann").getPhoto());
    RelationDatabase fresh = reloaded();
    assertEquals(4, fresh.getRelations().size());
    assertEquals("grandmother", fresh.findRelationByName("Ann").getRelationship());
    assertEquals(Relation.CODE_THIRD, fresh.findRelationByName("Ann").getParent());

    // deleteRelation takes the id as a string and returns how many records it removed: 1 the first
    // time, 0 once Bob is gone.
    assertEquals(Integer.valueOf(1), db.deleteRelation(Long.toString(bob)));
    assertNull(db.findRelationByName("Bob"));
    assertNull(reloaded().findRelationByName("Bob"));
    assertEquals(Integer.valueOf(0), db.deleteRelation(Long.toString(bob)));
    assertEquals(3, reloaded().getRelations().size());
  }
}
