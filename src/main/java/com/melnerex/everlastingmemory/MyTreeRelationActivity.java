/*
 * Shows three relation trees, one per tab, and lets the user add, edit or delete entries through
 * floating buttons. onCreate builds the tabs, one adapter per tree and the click handlers, then
 * makes three roots with fixed codes and hangs stored relations under them by parent id. A row tap
 * records that tab's selected node and sets a selection flag shared by all tabs, which the buttons
 * require before acting on the current tab's node. Add and edit save to the relation database
 * first and then update the tree; stored photos are decoded from NV21 preview bytes.
 */
package com.melnerex.everlastingmemory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melnerex.treeview.TreeNode;
import com.melnerex.treeview.TreeView;
import com.melnerex.treeview.TreeViewAdapter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class MyTreeRelationActivity extends AppCompatActivity {

	/**
	 * Equals this activity; inner listeners use it as the context for dialogs and toasts.
	 */
	private Context activityContext;
	/**
	 * One selected node per tab. onCreate first sets each to its tab's root, so once a tap in
	 * another tab has set hasSelection, add on an untouched tab targets that root, while edit and
	 * delete skip any node without a parent.
	 */
	private TreeNode selectedNodeTab1,selectedNodeTab2,selectedNodeTab3;
	/**
	 * Shared by all tabs: any row tap sets it and any row bind in any adapter clears it, so after
	 * rows are rebound a new tap is needed before the buttons act.
	 */
	private boolean hasSelection=false;

	/**
	 * Every stored photo is read as an NV21 frame of this size; for 640x480 that is 640*480*3/2 =
	 * 460800 bytes.
	 */
	static int previewWidth=640;
	static int previewHeight=480;

	/**
	 * A null parent does nothing. On OK the entered name and relationship are saved with the
	 * parent's id and no photo, and the id the database returns becomes the new node's id, so
	 * later edits and deletes reach the same row.
	 */
	private void showAddDialog(final TreeNode parentNode){
		if (parentNode!=null){
			//display dialog to add a child
			AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(
					this.activityContext);

			View view=getLayoutInflater().inflate(R.layout.relation_dialog, null);
			//retrieve dialog views
			Button yesButton=view.findViewById(R.id.button_ok);
			Button cancelButton=view.findViewById(R.id.button_cancel);

			dialogBuilder.setView(view);
			final EditText nameEditText=view.findViewById(R.id.edittext_relation);
			final EditText relationEditText=view.findViewById(R.id.edittext_rel);
			// Not cancelable, so the back key and outside taps leave it open; only the two buttons
			// dismiss it.
			final AlertDialog dialog=dialogBuilder.setCancelable(false).create();
			dialog.show();

			//set click listeners
			yesButton.setOnClickListener(
					new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							//set relation informations
							String name=nameEditText.getText().toString();
							String relation=relationEditText.getText().toString();

							// Each node's data must be a Relation, or this cast throws.
							long parentId=((Relation)parentNode.getData()).getId();

							long itemId=AppState.INSTANCE.getRelationDatabase().saveRelation(
									name,
									relation, 
									parentId,
									null
									);
							Relation item=new Relation(
									itemId,name,relation,parentId,null);
							TreeNode node=new TreeNode(item);
							// The node joins the tree only after its row has been saved.
							parentNode.addChild(node);

							dialog.dismiss();
						}});
			cancelButton.setOnClickListener(
					new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
		}
	}

	/**
	 * Compresses the rect of the frame to JPEG at quality 100 in memory, decodes it back to a
	 * bitmap, and returns a filtered copy rotated by the given degrees; with 90, a 640x480 region
	 * comes out 480 wide and 640 high.
	 */
	private Bitmap yuvToRotatedBitmap(YuvImage image, int rotation, Rect rect) {
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		image.compressToJpeg(
				rect,
				100,
				baos);
		Matrix matrix=new Matrix();
		matrix.postRotate(rotation);
		byte[] bytes=baos.toByteArray();
		Bitmap bmp=android.graphics.BitmapFactory
				.decodeByteArray(
						bytes,
						0,
						bytes.length
						);
		return Bitmap.createBitmap(
				bmp,
				0, 
				0, 
				bmp.getWidth(), 
				bmp.getHeight(), 
				matrix, 
				true);
	}		

	/**
	 * Null nodes and nodes without a parent are ignored. Only this node's own id is passed to the
	 * database, as a decimal string, and then the node is detached from its parent.
	 */
	private void deleteNode(TreeNode node){
		if ((node!=null)&&(node.getParent()!=null)){
			//remove node from database
			String relationId=Long.toString(
					((Relation)node.getData()).getId());
			AppState.INSTANCE.
			getRelationDatabase().
			deleteRelation(relationId);
			//remove node from its parent
			node.getParent().removeChild(node);
		}
	}

	/**
	 * Depth-first build: every relation whose parent equals this node's id becomes a child, which
	 * is filled the same way. With root id R and relations (5, parent R) and (9, parent 5), R gets
	 * child 5 and 5 gets child 9. Each call scans the whole list, and parent links must not form a
	 * cycle or the recursion never ends.
	 */
	private void attachChildren(TreeNode node,ArrayList<Relation> relations){
		for (int j=0; j<relations.size(); j++){
			if (relations.get(j).getParent()==((Relation)node.getData()).getId()){
				TreeNode childNode=new TreeNode(
						relations.get(j));
				node.addChild(childNode);
				this.attachChildren(childNode,relations);
			}
		}
	}

	/**
	 * Null nodes and nodes without a parent are ignored. The fields start with the node's current
	 * name and relationship; on OK the row keeps its parent id and photo, and only after the
	 * database update are the new texts copied into the node's Relation.
	 */
	private void showEditDialog(final TreeNode node){
		if ((node!=null)&&(node.getParent()!=null)){
			//display dialog to edit relation and friendship
			AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(
					this.activityContext);

			View view=getLayoutInflater().inflate(
					R.layout.relation_dialog, 
					null);
			//retrieve dialog views
			Button yesButton=view.findViewById(R.id.button_ok);
			Button cancelButton=view.findViewById(R.id.button_cancel);

			dialogBuilder.setView(view);
			final EditText nameEditText=view.findViewById(R.id.edittext_relation);
			final EditText relationEditText=view.findViewById(R.id.edittext_rel);
			//fill edit text fields
			nameEditText.setText(((Relation)node.getData()).getName());
			relationEditText.setText(((Relation)node.getData()).getRelationship());

			//create and show dialog
			final AlertDialog dialog=dialogBuilder.setCancelable(false).create();
			dialog.show();

			//set click listeners
			yesButton.setOnClickListener(
					new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							//set relation informations
							String name=nameEditText.getText().toString();
							String relation=relationEditText.getText().toString();

							//get parent node
							TreeNode parentNode=node.getParent();
							long parentId=((Relation)parentNode.getData()).getId();

							//get image
							byte[] image=((Relation)node.getData()).getPhoto();

							// Updated by the node's id, so a changed name keeps the same row.
							AppState.INSTANCE.getRelationDatabase()
							.updateRelation(Long.toString(((Relation)node.getData()).getId()),
									name,
									relation, 
									parentId, 
									image);

							//update node data
							((Relation)node.getData()).setName(name);
							((Relation)node.getData()).setRelationship(relation);
							dialog.dismiss();
						}});
			cancelButton.setOnClickListener(
					new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activityContext=this;

		//hide status bar to use more space
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(
				android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.tree_layout);

		//modify action bar
		Toolbar mToolBar=findViewById(R.id.toolbar_actionbar);
		setSupportActionBar(mToolBar);
		ActionBar actBar=getSupportActionBar();
		// getSupportActionBar can return null, so the up arrow is configured only when a bar
		// exists.
		if (actBar!=null){
			//configure action bar display options
			actBar.setDisplayHomeAsUpEnabled(true);
			actBar.setDisplayShowHomeEnabled(true);
		}

		//declare and initialize tabhost
		TabHost tabHost=findViewById(R.id.tab_host);
		// Required before addTab when the TabHost comes from findViewById rather than from a
		// TabActivity.
		tabHost.setup();

		//draw first tab
		TabHost.TabSpec tabSpec1=tabHost.newTabSpec(getResources().getString(R.string.relation_tab_content));
		// Each tab shows one TreeView by id, so tab index 0, 1 and 2 pairs with treeView1 to
		// treeView3, adapter1 to adapter3 and selectedNodeTab1 to selectedNodeTab3.
		tabSpec1.setContent(R.id.list_view1);
		tabSpec1.setIndicator(getResources().getString(R.string.relation_tab_content));
		tabHost.addTab(tabSpec1);

		//draw second tab
		TabHost.TabSpec tabSpec2=tabHost.newTabSpec(getResources().getString(R.string.friendship_tab_content));
		tabSpec2.setContent(R.id.list_view2);
		tabSpec2.setIndicator(getResources().getString(R.string.friendship_tab_content));
		tabHost.addTab(tabSpec2);

		//draw third tab
		TabHost.TabSpec tabSpec3=tabHost.newTabSpec(getResources().getString(R.string.settings_page));
		tabSpec3.setContent(R.id.list_view3);
		tabSpec3.setIndicator(getResources().getString(R.string.settings_page));
		tabHost.addTab(tabSpec3);

		//create actual tree views
		final TreeView treeView1=findViewById(R.id.list_view1);
		final TreeView treeView2=findViewById(R.id.list_view2);
		final TreeView treeView3=findViewById(R.id.list_view3);

		//declare action buttons
		FloatingActionButton addBtn=findViewById(R.id.fab_button_add);
		FloatingActionButton delBtn=findViewById(R.id.fab_button_delete);
		FloatingActionButton editBtn=findViewById(R.id.fab_button_edit);

		// The three adapters differ only in the tree they serve. Each binds a relation's name and
		// relationship, plus its photo when one exists, else clears the photo of a reused row.
		final TreeViewAdapter adapter1=
				new TreeViewAdapter(
						this,
						R.layout.tree_node_layout){
					@Override
					public void onBindViewHolder(Object holder, Object itemValue, int position) {
						//reset Layout Item Selection
						MyTreeRelationActivity.this.hasSelection=false;

						// itemValue must be a Relation, and holder is the NodeViewHolder built by
						// onCreateViewHolder below.
						Relation item=(Relation)itemValue;

						NodeViewHolder nodeViewHolder=(NodeViewHolder) holder;
						nodeViewHolder.titleView.setText(item.getName());
						nodeViewHolder.descriptionView.setText(item.getRelationship());

						//get image
						byte[] photo=item.getPhoto();
						// The JPEG round trip in yuvToRotatedBitmap runs on every bind of a row
						// with a photo, turning the 640x480 frame by 90 degrees.
						if (photo!=null){
							YuvImage yuvImage=new YuvImage(
									photo, 
									ImageFormat.NV21,
									previewWidth, 
									previewHeight, 
									null);

							Bitmap bmp=yuvToRotatedBitmap(
									yuvImage,
									90, 
									new Rect(
											0, 
											0, 
											previewWidth, 
											previewHeight)
											);

							//set image in node
							nodeViewHolder.imageView.setImageBitmap(bmp);
						}else{
							nodeViewHolder.imageView.setImageDrawable(null);
						}
					}

					@Override
					public NodeViewHolder onCreateViewHolder(View view) {
						// Wraps the row view in a NodeViewHolder; onBindViewHolder casts the
						// holder back to this type.
						return new NodeViewHolder(view);
					}
				};

				final TreeViewAdapter adapter2=
						new TreeViewAdapter(
								this,
								R.layout.tree_node_layout){
							@Override
							public void onBindViewHolder(Object holder, Object itemValue, int position) {
								//reset Layout Item Selection
								MyTreeRelationActivity.this.hasSelection=false;

								Relation item=(Relation)itemValue;

								NodeViewHolder nodeViewHolder=(NodeViewHolder) holder;
								nodeViewHolder.titleView.setText(item.getName());
								nodeViewHolder.descriptionView.setText(item.getRelationship());

								//get image
								byte[] photo=item.getPhoto();
								if (photo!=null){
									YuvImage yuvImage=new YuvImage(
											photo, 
											ImageFormat.NV21, 
											previewWidth, 
											previewHeight, 
											null);

									Bitmap bmp=yuvToRotatedBitmap(
											yuvImage, 
											90, 
											new Rect(
													0, 
													0, 
													previewWidth, 
													previewHeight)
											);
									nodeViewHolder.imageView.setImageBitmap(bmp);
								}else{
									nodeViewHolder.imageView.setImageDrawable(null);
								}
							}

							@Override
							public NodeViewHolder onCreateViewHolder(View view) {
								return new NodeViewHolder(view);
							}
						};

						final TreeViewAdapter adapter3=
								new TreeViewAdapter(
										this,
										R.layout.tree_node_layout){
									@Override
									public void onBindViewHolder(Object holder, Object itemValue, int position) {
										//reset Layout Item Selection
										MyTreeRelationActivity.this.hasSelection=false;

										Relation item=(Relation)itemValue;

										NodeViewHolder nodeViewHolder=(NodeViewHolder) holder;
										nodeViewHolder.titleView.setText(item.getName());
										nodeViewHolder.descriptionView.setText(item.getRelationship());

										//get image
										byte[] photo=item.getPhoto();
										if (photo!=null){
											YuvImage yuvImage=new YuvImage(
													photo, 
													ImageFormat.NV21, 
													previewWidth, 
													previewHeight, 
													null);

											Bitmap bmp=yuvToRotatedBitmap(
													yuvImage, 
													90, 
													new Rect(0, 0, previewWidth, previewHeight)
													);
											nodeViewHolder.imageView.setImageBitmap(bmp);
										}else{
											nodeViewHolder.imageView.setImageDrawable(null);
										}
									}

									@Override
									public NodeViewHolder onCreateViewHolder(View view) {
										return new NodeViewHolder(view);
									}
								};

								// Adapters are attached here, but their roots are set only near
								// the end of onCreate.
								treeView1.setAdapter(adapter1);
								treeView2.setAdapter(adapter2);
								treeView3.setAdapter(adapter3);

								//add button actions
								addBtn.setOnClickListener(
										new View.OnClickListener(){
											@Override
											public void onClick(View v) {

												// The flag is shared, so a tap in one tab also
												// enables the buttons in another, where they act on
												// that tab's own selected node.
												if (hasSelection){
													//get selected item
													int selectedTab=tabHost.getCurrentTab();
													if (selectedTab==0){
														showAddDialog(selectedNodeTab1);	
													}else if (selectedTab==1){
														showAddDialog(selectedNodeTab2);
													}else if (selectedTab==2){
														showAddDialog(selectedNodeTab3);
													}
												}else{
													//display toast message
													String toastText=
															getResources().getString
															(R.string.no_selection_message);
													// Without a selection the message is both shown and
													// spoken.
													Toast.makeText(
															activityContext, 
															toastText, 
															Toast.LENGTH_SHORT).show();
													//say it loudly
													SpeechHelper.speak(toastText);
												}

											}});

								//delete button actions
								delBtn.setOnClickListener(
										new View.OnClickListener(){
											@Override
											public void onClick(View v) {
												// Deletes the current tab's selection; deleteNode
												// ignores nodes without a parent.
												if (hasSelection){
													//delete selected node
													int selectedTab=tabHost.getCurrentTab();
													if (selectedTab==0){
														deleteNode(selectedNodeTab1);
													}else if (selectedTab==1){
														deleteNode(selectedNodeTab2);
													}else if (selectedTab==2){
														deleteNode(selectedNodeTab3);
													}
												}else{
													//display toast message
													String toastText=
															getResources().getString
															(R.string.no_selection_message);
													Toast.makeText(
															activityContext, 
															toastText, 
															Toast.LENGTH_SHORT).show();
													//say it loudly
													SpeechHelper.speak(toastText);
												}
											}});

								//edit button actions
								editBtn.setOnClickListener(
										new View.OnClickListener(){
											@Override
											public void onClick(View v) {
												// Opens the edit dialog for the current tab's
												// selection; showEditDialog ignores nodes without a
												// parent.
												if (hasSelection){
													//show edit dialog
													int selectedTab=tabHost.getCurrentTab();
													if (selectedTab==0){
														showEditDialog(selectedNodeTab1);
													}else if (selectedTab==1){
														showEditDialog(selectedNodeTab2);
													}else if (selectedTab==2){
														showEditDialog(selectedNodeTab3);
													}
												}else{
													//display toast message
													String toastText=
															getResources().getString
															(R.string.no_selection_message);
													Toast.makeText(
															activityContext, 
															toastText, 
															Toast.LENGTH_SHORT).show();
													//say it loudly
													SpeechHelper.speak(toastText);
												}
											}});

								//set item click adapter
								treeView1.setOnItemClickListener(
										new AdapterView.OnItemClickListener(){
											@Override
											public void onItemClick(AdapterView<?> parent,
													View view, 
													int position, 
													long id) {
												//unselect items
												int childCount=parent.getChildCount();
												for (int i=0;i<childCount;i++){
													View targetView=parent.getChildAt(i);
													CardView cardView=(CardView) targetView;
													cardView.setCardBackgroundColor(Color.parseColor("#ff0099cc"));
												}

												//retrieve selected node
												CardView cardView=(CardView) view;
												cardView.setCardBackgroundColor(Color.BLUE);
												hasSelection=true;
												// The tapped position is resolved through adapter1,
												// so the node comes from the first tab's tree.
												selectedNodeTab1=adapter1.getNode(position);
											}
										});

								treeView2.setOnItemClickListener(
										new AdapterView.OnItemClickListener(){
											@Override
											public void onItemClick(AdapterView<?> parent,
													View view, 
													int position, 
													long id) {
												//unselect items
												int childCount=parent.getChildCount();
												for (int i=0;i<childCount;i++){
													View targetView=parent.getChildAt(i);
													CardView cardView=(CardView) targetView;
													cardView.setCardBackgroundColor(Color.parseColor("#ff0099cc"));
												}

												//retrieve selected node
												CardView cardView=(CardView) view;
												cardView.setCardBackgroundColor(Color.BLUE);
												hasSelection=true;
												// Same as the first tab, with adapter2 and the
												// second tab's selection.
												selectedNodeTab2=adapter2.getNode(position);
											}
										});

								treeView3.setOnItemClickListener(
										new AdapterView.OnItemClickListener(){
											@Override
											public void onItemClick(AdapterView<?> parent,
													View view, 
													int position, 
													long id) {
												//unselect items
												int childCount=parent.getChildCount();
												for (int i=0;i<childCount;i++){
													View targetView=parent.getChildAt(i);
													CardView cardView=(CardView) targetView;
													cardView.setCardBackgroundColor(Color.parseColor("#ff0099cc"));
												}

												//retrieve selected node
												CardView cardView=(CardView) view;
												cardView.setCardBackgroundColor(Color.BLUE);
												hasSelection=true;
												// Same again for the third tab.
												selectedNodeTab3=adapter3.getNode(position);
											}
										});

								//make root tree node
								Relation itemCode1=new Relation(
										Relation.CODE_FIRST,
										getResources().getString(R.string.family_name), 
										"", 
										-1,
										null);
								// Roots carry a fixed code as id, parent -1 and no photo, and are
								// not saved here; until a row is tapped they double as each tab's
								// selection.
								selectedNodeTab1=new TreeNode(
										itemCode1);

								Relation itemCode2=new Relation(
										Relation.CODE_SECOND,
										getResources().getString(R.string.family_name), 
										"", 
										-1, 
										null);
								selectedNodeTab2=new TreeNode(
										itemCode2);

								Relation itemCode3=new Relation(
										Relation.CODE_THIRD,
										getResources().getString(R.string.family_name), 
										"", 
										-1, 
										null);
								selectedNodeTab3=new TreeNode(
										itemCode3);

								//set root nodes
								adapter1.setRootNode(selectedNodeTab1);
								adapter2.setRootNode(selectedNodeTab2);
								adapter3.setRootNode(selectedNodeTab3);

								//attach stored relations to root nodes
								ArrayList<Relation>relationsList=
										AppState.INSTANCE.getRelationDatabase().getRelations();
								// All three roots scan the same stored list, so a relation shows
								// under the root its parent chain leads to, and one whose chain
								// reaches no root is not shown.
								this.attachChildren(selectedNodeTab1,relationsList);
								this.attachChildren(selectedNodeTab2,relationsList);
								this.attachChildren(selectedNodeTab3,relationsList);
	}

	/**
	 * Holds the title, description and image views of one tree_node_layout row; the adapters build
	 * it in onCreateViewHolder and cast back to it in onBindViewHolder.
	 */
	private class NodeViewHolder{
		TextView titleView;
		TextView descriptionView;
		ImageView imageView;

		NodeViewHolder(View view){
			titleView=view.findViewById(R.id.tree_node_title);
			descriptionView=view.findViewById(R.id.tree_node_description);
			imageView=view.findViewById(R.id.tree_node_image);
		}
	}
}
