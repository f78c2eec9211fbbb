/*
 * Runs a camera screen that recognises faces with the FACER library and keeps a family tree of
 * named relations in three tabs. onCreate builds the three tab roots from stored relations,
 * activates and configures the tracker, and adds the preview views. Clicking a row selects a node.
 * The plus and edit buttons then open a dialog that names the face selected in faceAnalysisView in
 * the tracker and saves or updates the relation in the database and the tree. onPause and onResume
 * pair up: pause releases the wake lock, stops frame handling and saves tracker memory to
 * FaceDB.dat, and resume takes a new wake lock and clears the stop flags. The activationFailed
 * flag keeps these paths away from a tracker that was never built.
 */
package com.melnerex.everlastingmemory;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melnerex.facer.FACER;
import com.melnerex.treeview.TreeNode;
import com.melnerex.treeview.TreeView;
import com.melnerex.treeview.TreeViewAdapter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class MyFaceAnalysisActivity extends AppCompatActivity  {

    /**
     * Stored relation photos are read as NV21 frames of frameWidth by frameHeight, so these sizes
     * must match the buffers that were saved.
     */
    static int frameWidth = 640;        // Camera width of frame
    static int frameHeight = 480;       // Camera height of frame

    /**
     * Passed to FaceAnalysisView and hidden after every dialog; hiding it clears
     * faceAnalysisView.selectedIndex through the callback set in onCreate.
     */
    private BottomSheetBehavior sheetBehavior;

    private FaceAnalysisView faceAnalysisView;   // Finds and names the faces of each frame
    private PowerManager.WakeLock wakeLock;   // Wake lock: keeps the screen on while the activity is shown
    private boolean activationFailed = false; // Flag set if FaceSDK activation failed

    /**
     * Each starts as its tab's root node. A row click overwrites it with the clicked node, so
     * addEntry and editEntry act on the selection; the root itself is never restored.
     */
    private TreeNode firstTabRoot;
    private TreeNode secondTabRoot;
    private TreeNode thirdTabRoot;

    /**
     * Set true by a row click and set false whenever any adapter binds a row, so a redraw of a
     * tree drops the selection until the user clicks again.
     */
    private boolean itemSelected = false;

    // License key
    static byte[] activationKey = "YOUR_LICENSE_KEY".getBytes();

    /**
     * Caches the three views of a tree_view_single_item row so binding does not look them up each
     * time.
     */
    private class ItemHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView thumbnailView;

        ItemHolder(View view) {
            titleView = view.findViewById(R.id.title);
            subtitleView = view.findViewById(R.id.subtitle);
            thumbnailView = view.findViewById(R.id.thumbnailView);
        }
    }

    /**
     * Stops current picture-taking frame
     */
    private void waitForFrameStop() {

        // Raise "stop" flag
        faceAnalysisView.engage = 1;

        // Wait for camera to stop
        int waitCounter = 0;
        // Polls every 10 ms for up to 100 tries (about one second) for faceAnalysisView to set
        // baseDraw, and returns after that even if it never changes.
        while (waitCounter < 100 && this.faceAnalysisView.baseDraw == 0) {
            try {
                Thread.sleep(10);
                waitCounter++;
            }
            catch (Exception ex){};
        }
    }

    /**
     * Setting tracker parameters
     */
    private void configureTracker() {
        int result;
        // One-element array used as an out parameter: the library writes its error code into index
        // 0.
        int[] errorState = new int[1];

        // Each parameter is in name=value format and separated by ; character.
        FACER.SetTrackerMultipleParameters(faceAnalysisView.tracker, "ContinuousVideoFeed=true;FacialFeatureJitterSuppression=0;RecognitionPrecision=1;Threshold=0.996;Threshold2=0.9995;ThresholdFeed=0.97;MemoryLimit=2000;HandleArbitraryRotations=false;DetermineFACERotationAngle=false;InternalResizeWidth=70;FaceDetectionThreshold=3;", errorState);
        // A nonzero code opens the fatal error dialog, whose button ends the process.
        result = errorState[0];
        if (result != 0) {
            this.showFatalError("Error setting tracker parameters, position", result);
        }
    }

    /**
     * Resets tracker state flags
     */
    private void resetTrackerFlags() {
        // Reverses waitForFrameStop: clearing engage and baseDraw lets frame handling run again
        // after onResume.
        faceAnalysisView.baseDraw = 0;
        faceAnalysisView.engage = 0;
    }

    private Bitmap yuvToBitmap(YuvImage yuvimage, Rect rect) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encodes the rect as a JPEG at full quality so BitmapFactory can decode it. The YUV data
        // is never turned into pixels directly.
        yuvimage.compressToJpeg(rect, 100, baos);

        Matrix matrix = new Matrix();
        // Quarter turn for the portrait screen: a 640x480 frame becomes a 480x640 bitmap.
        matrix.postRotate(90);

        byte[] byteArray = baos.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

        // The final true turns on filtering while the rotated copy is made.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
    }

    /**
     * Kept so the anonymous listeners can pass the activity where their own this would be the
     * listener.
     */
    private Context context;
    /**
     * Sets up the tabbed trees, loads stored relations, activates FaceSDK and builds the tracker.
     * If activation fails it returns before faceAnalysisView exists, and onPause, onResume, addEntry
     * and editEntry check activationFailed so they never touch the tracker or wake lock.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // Full screen, locked to portrait, which matches the 90 degree turn of thumbnails.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_my_face_analysis);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // Enable the Up button
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // find the bottom sheet by its id
        RelativeLayout rlBottomSheet = findViewById(R.id.rl_bottom_sheet);
        sheetBehavior = BottomSheetBehavior.from(rlBottomSheet);

        // Starts hidden. Only a change to STATE_HIDDEN is handled, and it drops the face
        // selection.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        sheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                switch (newState){
                    case BottomSheetBehavior.STATE_HIDDEN: {
                        faceAnalysisView.selectedIndex = -1;
                        break;
                    }
                }
            }
        });


        TabHost tabHost = findViewById(R.id.tabHost);
        tabHost.setup();

        //Tab 1
        TabHost.TabSpec spec = tabHost.newTabSpec(getResources().getString(R.string.ancestors));
        spec.setContent(R.id.one);
        spec.setIndicator(getResources().getString(R.string.ancestors));
        tabHost.addTab(spec);

        //Tab 2
        spec = tabHost.newTabSpec(getResources().getString(R.string.descendants));
        spec.setContent(R.id.two);
        spec.setIndicator(getResources().getString(R.string.descendants));
        tabHost.addTab(spec);

        //Tab 3

        spec = tabHost.newTabSpec(getResources().getString(R.string.collaterals));
        spec.setContent(R.id.three);
        spec.setIndicator(getResources().getString(R.string.collaterals));
        tabHost.addTab(spec);

        //Tree views

        TreeView tvLeft = findViewById(R.id.one);
        TreeView tvRight = findViewById(R.id.two);
        TreeView tvCenter = findViewById(R.id.three);
        FloatingActionButton btnPlus = findViewById(R.id.btnPlus);
        FloatingActionButton btnEdit = findViewById(R.id.btnEdit);


        // All three adapters bind rows the same way: name, relationship, and a thumbnail when a
        // photo is stored. A row without a photo has its image cleared, so a recycled row does not
        // keep an old thumbnail.
        TreeViewAdapter adapterLeft = new TreeViewAdapter(this, R.layout.tree_view_single_item) {

            @Override
            public ItemHolder onCreateViewHolder(View view) {
                return new ItemHolder(view);
            }
            @Override
            public void onBindViewHolder(Object itemHolder, Object data, int position) {
                // Binding runs on every redraw, so any redraw clears the selection flag.
                itemSelected=false;
                ItemHolder holder = (ItemHolder) itemHolder;
                Relation relation = (Relation) data;
                holder.titleView.setText(relation.getName());
                holder.subtitleView.setText(relation.getRelationship());
                if(relation.getPhoto()!=null){
                    // The photo bytes are taken as NV21 at the fixed frame size; a buffer of
                    // another size will not decode as this frame.
                    YuvImage yuv = new YuvImage(relation.getPhoto(), ImageFormat.NV21, frameWidth, frameHeight, null);
                    Bitmap bitmap = yuvToBitmap(yuv, new Rect(0, 0, frameWidth, frameHeight));
                    holder.thumbnailView.setImageBitmap(bitmap);
                }else{
                    holder.thumbnailView.setImageDrawable(null);
                }
            }
        };
        TreeViewAdapter adapterRight = new TreeViewAdapter(this, R.layout.tree_view_single_item) {
            @Override
            public ItemHolder onCreateViewHolder(View view) {
                return new ItemHolder(view);
            }
            @Override
            public void onBindViewHolder(Object itemHolder, Object data, int position) {
                itemSelected=false;
                ItemHolder holder = (ItemHolder) itemHolder;
                Relation relation = (Relation) data;
                holder.titleView.setText(relation.getName());
                holder.subtitleView.setText(relation.getRelationship());
                if(relation.getPhoto()!=null){
                    YuvImage yuv = new YuvImage(relation.getPhoto(), ImageFormat.NV21, frameWidth, frameHeight, null);
                    Bitmap bitmap = yuvToBitmap(yuv, new Rect(0, 0, frameWidth, frameHeight));
                    holder.thumbnailView.setImageBitmap(bitmap);
                }else{
                    holder.thumbnailView.setImageDrawable(null);
                }
            }
        };
        TreeViewAdapter adapterCenter = new TreeViewAdapter(this, R.layout.tree_view_single_item) {
            @Override
            public ItemHolder onCreateViewHolder(View view) {
                return new ItemHolder(view);
            }
            @Override
            public void onBindViewHolder(Object itemHolder, Object data, int position) {
                itemSelected=false;
                ItemHolder holder = (ItemHolder) itemHolder;
                Relation relation = (Relation) data;
                holder.titleView.setText(relation.getName());
                holder.subtitleView.setText(relation.getRelationship());
                if(relation.getPhoto()!=null){
                    YuvImage yuv = new YuvImage(relation.getPhoto(), ImageFormat.NV21, frameWidth, frameHeight, null);
                    Bitmap bitmap = yuvToBitmap(yuv, new Rect(0, 0, frameWidth, frameHeight));
                    holder.thumbnailView.setImageBitmap(bitmap);
                }else{
                    holder.thumbnailView.setImageDrawable(null);
                }
            }
        };
        tvLeft.setAdapter(adapterLeft);
        tvRight.setAdapter(adapterRight);
        tvCenter.setAdapter(adapterCenter);

        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(itemSelected){
                    // Tab indices 0, 1 and 2 are in the order the tabs were added in onCreate,
                    // ancestors, descendants and collaterals, which picks the matching selected
                    // node.
                    int i = tabHost.getCurrentTab();
                    if(i==0){
                        addEntry(firstTabRoot);
                    }else if(i==1){
                        addEntry(secondTabRoot);
                    }else if(i==2){
                        addEntry(thirdTabRoot);
                    }
                }else{
                    // With no row selected the hint is both shown and spoken.
                    String message = getResources().getString(R.string.select_object);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    SpeechHelper.speak(message);
                }

            }
        });
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemSelected){
                    int i = tabHost.getCurrentTab();
                    if(i==0){
                        editEntry(firstTabRoot);
                    }else if(i==1){
                        editEntry(secondTabRoot);
                    }else if(i==2){
                        editEntry(thirdTabRoot);
                    }
                }else{
                    String message = getResources().getString(R.string.select_object);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    SpeechHelper.speak(message);
                }
            }
        });

        tvLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Resets every visible card to the normal colour before highlighting the clicked
                // one, so only one card stays highlighted. Every child must be a CardView or the
                // cast fails.
                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    ((CardView) parent.getChildAt(i)).setCardBackgroundColor(Color.parseColor("#ff0099cc"));
                }
                ((CardView) view).setCardBackgroundColor(Color.BLUE);
                itemSelected = true;
                // Remembers the clicked node as this tab's target for the plus and edit buttons.
                firstTabRoot = adapterLeft.getNode(position);
            }
        });
        tvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    ((CardView) parent.getChildAt(i)).setCardBackgroundColor(Color.parseColor("#ff0099cc"));
                }
                ((CardView) view).setCardBackgroundColor(Color.BLUE);
                itemSelected = true;
                secondTabRoot = adapterRight.getNode(position);
            }
        });
        tvCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    ((CardView) parent.getChildAt(i)).setCardBackgroundColor(Color.parseColor("#ff0099cc"));
                }
                ((CardView) view).setCardBackgroundColor(Color.BLUE);
                itemSelected = true;
                thirdTabRoot = adapterCenter.getNode(position);
            }
        });

        // Each tab root is an in-memory relation whose id is one of the Relation.CODE_ constants,
        // with parent -1 and no photo. Stored relations whose parent equals that code hang under
        // this tab.
        Relation nodeLeft = new Relation(Relation.CODE_FIRST,
                getResources().getString(R.string.new_member), "", -1L, null
                );
        adapterLeft.setRootNode(firstTabRoot = new TreeNode(nodeLeft));

        Relation nodeRight = new Relation(Relation.CODE_SECOND,
                getResources().getString(R.string.new_member), "", -1L, null
                );
        adapterRight.setRootNode(secondTabRoot = new TreeNode(nodeRight));

        Relation nodeCenter = new Relation(Relation.CODE_THIRD,
                getResources().getString(R.string.new_member), "", -1L, null
                );
        adapterCenter.setRootNode(thirdTabRoot = new TreeNode(nodeCenter));

        // The whole list is loaded once and each tab keeps only the rows that descend from its
        // root code.
        ArrayList<Relation> relations = AppState.INSTANCE.getRelationDatabase().getRelations();

        // A relation with parent CODE_FIRST lands under the first tab, and its own children follow
        // below it.
        addChildren(firstTabRoot,relations);
        addChildren(secondTabRoot,relations);
        addChildren(thirdTabRoot,relations);


        // We should call the library activation method ASAP.
        // After it, we can use any other library functions, for example creating and loading face templates
        int result = FACER.ActivateLibrary(new String(MyFaceAnalysisActivity.activationKey));
        // Any nonzero code counts as failure. The flag is set before returning, because
        // faceAnalysisView and the tracker are built only further down.
        if (result != 0) {
            // Crucial function failed, activation did not happen
            this.activationFailed = true;
            this.showFatalError("FaceSDK activation failed", result);
            return;
        }

        // Initialize library
        FACER.Initialize();

        TextView nameText = findViewById(R.id.LabelText);
        TextView detailText = findViewById(R.id.CenterText);
        ImageView photoView = findViewById(R.id.imageFrame);

        // The labels, image view and bottom sheet are handed over so faceAnalysisView can show the
        // selected face; the overlay is built on top of it.
        this.faceAnalysisView = new FaceAnalysisView(this, nameText, detailText, photoView, sheetBehavior);
        FaceOverlayView faceView = new FaceOverlayView(this, this.faceAnalysisView);

        // Creating tracker.
        this.faceAnalysisView.tracker = new FACER.HTracker();

        // Try to load saved tracker state
        String tracker_filename = getApplicationInfo().dataDir + "/FaceDB.dat";
        // A nonzero load result means no saved memory was read, so an empty tracker is created
        // instead. configureTracker runs in both cases, so saved memory is always run with these
        // parameters.
        if (FACER.LoadTrackerMemoryFromFile(this.faceAnalysisView.tracker, tracker_filename) != 0) {
            // Saved tracker state is not found, starting with empty one
            result = FACER.CreateTracker(this.faceAnalysisView.tracker);
            if (result != 0) {
                this.showFatalError("Error creating tracker", result);
            }
        }
        configureTracker();

        // Replaces the window background with an empty ColorDrawable behind the preview.
        getWindow().setBackgroundDrawable(new ColorDrawable());

        // Connecting face view to preview
        FrameLayout previewLayout = this.findViewById(R.id.previewLayout);
        // The overlay is added first, so faceAnalysisView, added later, draws above it.
        previewLayout.addView(faceView);

        previewLayout.addView(this.faceAnalysisView);
    }

    /**
     * Handles application pause
     */
    @Override
    public void onPause() {
        super.onPause();

        // After a failed activation there is no tracker or wake lock to work on.
        if (this.activationFailed) return;

        // Releasing wake lock
        if (wakeLock.isHeld())
            wakeLock.release();

        // Waiting until current frame is drawn
        this.waitForFrameStop();

        // Saving tracker memory into a file
        String tracker_filename = getApplicationInfo().dataDir + "/FaceDB.dat";
        // Saved to the same path onCreate loads from, after the stop flag is raised, so the next
        // start resumes with the names learned here.
        FACER.SaveTrackerMemoryToFile(this.faceAnalysisView.tracker, tracker_filename);
    }

    /**
     * Handles application resume
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.activationFailed) return;

        String TAG = "EverlastingMemory:tag_em";
        // Acquiring wake lock
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A new wake lock is built on each resume; onPause releases it. The held check keeps
        // acquire from being called twice on this object.
        this.wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
        // Acquired without a timeout, so the screen stays on until onPause releases the lock.
        if (!wakeLock.isHeld())
            wakeLock.acquire();

        // Enabling flags for tracker
        this.resetTrackerFlags();
    }

    /**
     * Handles critical FaceSDK errors, typically memory errors
     */
    public void showFatalError(String errorMessage, int errorCode) {
        // The message shows the text and the library error code. Only the Ok button ends the
        // process.
        new AlertDialog.Builder(this)
            .setMessage(errorMessage + ": " + errorCode)
            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Terminating application
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            })
            .show();
    }

    private void addChildren(TreeNode parent,ArrayList<Relation> relations){
        for(int i=0;i<relations.size();i++){
            // Attaches each relation whose parent equals this node's id, then recurses into it.
            // The whole list is scanned again at every level, and the parent links must not form a
            // cycle or the recursion never ends.
            if(relations.get(i).getParent()==((Relation)parent.getData()).getId()){
                TreeNode child = new TreeNode(relations.get(i));
                parent.addChild(child);
                addChildren(child,relations);
            }
        }
    }
    /**
     * Adds a new relation as a child of treeNode, the tab root or the selected node. A null node,
     * or a failed activation that left no tracker, shows nothing.
     */
    private void addEntry(TreeNode treeNode){

        // The dialog is built only when there is a target node and the library is active, because
        // the button handlers use the tracker.
        if (treeNode != null && !activationFailed) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

            LayoutInflater inflater = this.getLayoutInflater();
            int dialogLayout = R.layout.alert_dialog_main;

            View dialogView = inflater.inflate(dialogLayout, null);

            final Button negativeButton = dialogView.findViewById(R.id.negative_button);
            final Button positiveButton = dialogView.findViewById(R.id.positive_button);
            dialogBuilder.setView(dialogView);
            final EditText editText = dialogView.findViewById(R.id.edit_text);
            final EditText editText2 = dialogView.findViewById(R.id.edit_text_2);

            // Not cancelable, so only the two buttons close the dialog, and each of them clears
            // the face selection and hides the sheet.
            AlertDialog alertDialog = dialogBuilder.setCancelable(false).create();
            alertDialog.show();

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The selected track is locked while it is named and stored, and unlocked
                    // after any purge below.
                    FACER.LockID(faceAnalysisView.tracker, faceAnalysisView.selectedTrackId);

                    String name = editText.getText().toString();
                    String relationship = editText2.getText().toString();

                    // Storing data into recognizer

                    FACER.SetName(faceAnalysisView.tracker, faceAnalysisView.selectedTrackId, name);

                    // Adding item to the list
                    long parent = ((Relation)treeNode.getData()).getId();
                    // The database returns the new row id, and that id becomes the in-memory
                    // relation's id, so children added under it later point at the stored row. The
                    // current selected frame is stored as the photo.
                    long newDataBaseId = AppState.INSTANCE.getRelationDatabase().saveRelation(name, relationship, parent, faceAnalysisView.selectedFrame);
                    Relation relation = new Relation(newDataBaseId,
                            name, relationship, parent, faceAnalysisView.selectedFrame
                    );
                    treeNode.addChild(new TreeNode(relation));
                    // An empty name makes the tracker forget this track, although the relation row
                    // has already been saved.
                    if (name.length() <= 0) {
                        FACER.PurgeID(faceAnalysisView.tracker, faceAnalysisView.selectedTrackId);
                    }
                    FACER.UnlockID(faceAnalysisView.tracker, faceAnalysisView.selectedTrackId);
                    // Clearing the index and hiding the sheet leave no face selected for the next
                    // entry.
                    faceAnalysisView.selectedIndex = -1;

                    alertDialog.dismiss();
                    sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                }
            });

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelling changes nothing in the tracker or the database.
                    faceAnalysisView.selectedIndex = -1;
                    alertDialog.dismiss();
                    sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            });
        }
    }

    /**
     * Tab roots have no parent, so only nodes below a root can be edited; a root or null node, or a
     * failed activation that left no tracker, shows nothing.
     */
    private void editEntry(TreeNode treeNode){

        if (treeNode != null && treeNode.getParent() != null && !activationFailed) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

            LayoutInflater inflater = this.getLayoutInflater();
            int dialogLayout = R.layout.alert_dialog_main;

            View dialogView = inflater.inflate(dialogLayout, null);

            final Button negativeButton = dialogView.findViewById(R.id.negative_button);
            final Button positiveButton = dialogView.findViewById(R.id.positive_button);
            dialogBuilder.setView(dialogView);
            final EditText editText = dialogView.findViewById(R.id.edit_text);
            final EditText editText2 = dialogView.findViewById(R.id.edit_text_2);

            // The fields start with the current values, so saving them unchanged keeps the name
            // and relationship.
            editText.setText(((Relation)treeNode.getData()).getName());
            editText2.setText(((Relation)treeNode.getData()).getRelationship());

            AlertDialog alertDialog = dialogBuilder.setCancelable(false).create();
            alertDialog.show();

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Same lock, name, purge and unlock order as addEntry, but aimed at the
                    // existing relation.
                    FACER.LockID(faceAnalysisView.tracker, faceAnalysisView.selectedTrackId);

                    String name = editText.getText().toString();
                    String relationship = editText2.getText().toString();

                    // Storing data into recognizer

                    FACER.SetName(faceAnalysisView.tracker, faceAnalysisView.selectedTrackId, name);

                    // The relation keeps its id, so a changed name updates the same row, and is saved
                    // under the parent's id, the same parent it has in the tree.
                    long parent = ((Relation)treeNode.getParent().getData()).getId();
                    AppState.INSTANCE.getRelationDatabase().updateRelation(Long.toString(((Relation)treeNode.getData()).getId()), name, relationship, parent, faceAnalysisView.selectedFrame);
                    ((Relation)treeNode.getData()).setName(name);
                    ((Relation)treeNode.getData()).setRelationship(relationship);
                    ((Relation)treeNode.getData()).setPhoto(faceAnalysisView.selectedFrame);
                    // After the relation's photo has been replaced by the current selected frame,
                    // an empty name makes the tracker forget the track.
                    if (name.length() <= 0) {
                        FACER.PurgeID(faceAnalysisView.tracker, faceAnalysisView.selectedTrackId);
                    }
                    FACER.UnlockID(faceAnalysisView.tracker, faceAnalysisView.selectedTrackId);
                    faceAnalysisView.selectedIndex = -1;

                    alertDialog.dismiss();
                    sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                }
            });

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    faceAnalysisView.selectedIndex = -1;
                    alertDialog.dismiss();
                    sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            });
        }
    }
}
