/*
 * Collects a text subject plus any number of photo and video attachments for a new post, then
 * saves them as local actions and returns their ids to the hosting activity. The add buttons open
 * choice dialogs through the host activity, and picker or camera results come back through
 * onActivityResult, which builds one row per file with addMediaPost. Each row's buttons and
 * comment watcher find their row by a tag equal to its index in mListMediaPosts, which reorderTags
 * keeps current after every add or delete. The create menu item runs TaskCreatingActions: it
 * stores the subject action on the UI thread, stores the media actions in the background, and then
 * finishes the activity with the collected ids.
 */
package co.quadetor.app.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.quadetor.app.R;
import co.quadetor.app.activity.CreatePostActivity;
import co.quadetor.app.fragments.ChoicePhotoDialog.ListenerChoicePhoto;
import co.quadetor.app.fragments.ChoiceVideoDialog.ListenerChoiceVideo;
import co.quadetor.app.structs.ActionStruct;
import co.quadetor.app.structs.UserStruct;
import co.quadetor.app.utils.CustomTextWatcher;
import co.quadetor.app.utils.ImagesGetter;
import co.quadetor.app.utils.ORMUtilDB;
import co.quadetor.app.utils.Tools;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class CreatePostFragment extends Fragment {

	public static final String TAG = "CreatePostFragment";

	/**
	 * Argument keys written by newInstance and read back in onCreate.
	 */
	private static final String EVENT_ID = "event_id";
	private static final String CHALLENGE_ID = "challenge_id";

	private EditText etSubjectNewPost;
	private String mUserName;
	private LinearLayout llRoot;
	/**
	 * Side length in pixels of the square photo preview; getDimension returns a float, and the
	 * cast drops the fraction.
	 */
	private int mSizeImagePreview;
	private LinearLayout llItems;
	private Button btnAddPhoto;
	private Button btnAddVideo;
	/**
	 * Order matters: a row's position here is the tag its buttons and watcher carry, so insertions
	 * and removals must be followed by reorderTags.
	 */
	private List<ViewHolderMediaPost> mListMediaPosts;
	private int mUserId;
	private LayoutInflater mInflater;
	private ORMUtilDB mOrmDB;
	private int mEventId;
	private int mChallengeId;
	private ImagesGetter mImagesGetter;
	/**
	 * Set only when a camera photo is requested; a cancelled capture deletes this file.
	 */
	private File mImageFile;
	private String mCurrentPhotoPath;
	/**
	 * One id per fragment instance, written to every action of this post when more than one action
	 * is created.
	 */
	private String mRandomUid;
	/**
	 * Primary ids of the stored actions, in creation order, sent back to the activity as
	 * "list_id_actions".
	 */
	private ArrayList<Integer> mListIdActions;

	 /**
	  * Both ids go into the arguments bundle so they survive the fragment being recreated by the
	  * framework.
	  */
	 public static CreatePostFragment newInstance(int eventId, int challengeId) {
		CreatePostFragment fragment = new CreatePostFragment();
        Bundle data = new Bundle();
        data.putInt(EVENT_ID, eventId);
        data.putInt(CHALLENGE_ID, challengeId);
        fragment.setArguments(data);
        return fragment;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		if (getArguments() != null) {
			// A missing argument falls back to 0.
			mEventId = getArguments().getInt(EVENT_ID, 0);
			mChallengeId = getArguments().getInt(CHALLENGE_ID, 0);
		}
		// Created once here; because the instance is retained, rotations keep the same uid.
		mRandomUid = UUID.randomUUID().toString();
    	mOrmDB = ORMUtilDB.getInstance();
    	mImagesGetter = ImagesGetter.getInstance();
    	mUserId = Tools.getUserId(getParentActivity());
    	mUserName = Tools.getUserName(getParentActivity());
    	mSizeImagePreview = (int) getResources().getDimension(R.dimen.gallery_photos_item);
    	mListMediaPosts = new ArrayList<CreatePostFragment.ViewHolderMediaPost>();
    	mListIdActions = new ArrayList<Integer>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the layout is returned as is and attached by the
		// framework.
		llRoot = (LinearLayout) inflater.inflate(R.layout.fragment_create_post, null);
		etSubjectNewPost = (EditText) llRoot.findViewById(R.id.et_subject_new_post);
		llItems = (LinearLayout) llRoot.findViewById(R.id.ll_items);
		btnAddPhoto = (Button) llRoot.findViewById(R.id.btn_add_photo);
		btnAddPhoto.setOnClickListener(mClickOnAddPhoto);
		btnAddVideo = (Button) llRoot.findViewById(R.id.btn_add_video);
		btnAddVideo.setOnClickListener(mClickOnAddVideo);
		// The instance is retained, so rows added before the view was rebuilt move into the new
		// list, and new rows are inflated for the current activity.
		for (ViewHolderMediaPost item : mListMediaPosts) {
			((ViewGroup) item.llRoot.getParent()).removeView(item.llRoot);
			llItems.addView(item.llRoot);
		}
		// Refreshed on every view creation so addMediaPost inflates rows with the current
		// activity's inflater.
		mInflater = Tools.getLayoutInflater(getParentActivity());
		return llRoot;
	}
	
	 @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps this instance, and with it mListMediaPosts and the pending camera path, across
		// activity recreation.
		setRetainInstance(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_create_post, menu);
	}
	
	 @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.action_create_post:
			// Each tap starts a new task; its ids are added to the same mListIdActions.
			new TaskCreatingActions().execute();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	 
	private OnClickListener mClickOnAddPhoto = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
	    	// The dialog reports the user's choice back through mListenerChoicePhoto.
	    	getParentActivity().showChoicePhotoDialog(mListenerChoicePhoto);
		}
		
	};
	
	private OnClickListener mClickOnAddVideo = new OnClickListener() {
	
		@Override
		public void onClick(View v) {
	    	getParentActivity().showChoiceVideoDialog(mListenerChoiceVideo);
		}
	
	};
	
	private ListenerChoicePhoto mListenerChoicePhoto = new ListenerChoicePhoto() {
		
		@Override
		public void getPhotoFromAlbum() {
	    	getParentActivity().openGalleryPhotos();
		}
		
		@Override
		public void getPhotoFromCamera() {
	    	// The path is kept here because the photo camera's result is read from
	    	// mCurrentPhotoPath, not from the returned intent.
	    	mImageFile = Tools.createImageFile();
	    	mCurrentPhotoPath = mImageFile.getAbsolutePath();
	    	getParentActivity().openCameraForPhotos(mImageFile);
		}
		
	};
	
	private ListenerChoiceVideo mListenerChoiceVideo = new ListenerChoiceVideo() {
		
		@Override
		public void getVideoFromAlbum() {
	    	getParentActivity().openGalleryVideos();
		}
		
		@Override
		public void getVideoFromCamera() {
	    	getParentActivity().openCameraForVideos();
		}
		
	};
	
	/**
	 * Builds a row for one file, wires its listeners, appends it to mListMediaPosts and shows it
	 * at the bottom of llItems.
	 */
	private void addMediaPost(String pathToFile, boolean isPhoto) {
		File file = new File(pathToFile);
		ViewHolderMediaPost viewHolderMediaPost = new ViewHolderMediaPost();
		viewHolderMediaPost.llRoot = (LinearLayout) mInflater.inflate(R.layout.item_create_post, null);
		viewHolderMediaPost.ivPreview = (ImageView) viewHolderMediaPost.llRoot.findViewById(R.id.iv_preview);
		viewHolderMediaPost.tvFileName = (TextView) viewHolderMediaPost.llRoot.findViewById(R.id.tv_file_name);
		viewHolderMediaPost.etCommentToPhoto = (EditText) viewHolderMediaPost.llRoot.findViewById(R.id.tv_comment_to_photo);
		viewHolderMediaPost.ibTextInput = (ImageButton) viewHolderMediaPost.llRoot.findViewById(R.id.ib_text_input);
		viewHolderMediaPost.ibDeleteItem = (ImageButton) viewHolderMediaPost.llRoot.findViewById(R.id.ib_delete_item);
		viewHolderMediaPost.isPhoto = isPhoto;
		viewHolderMediaPost.mModelHolder = new ModelHolder();
		viewHolderMediaPost.mModelHolder.mImage = file;
		viewHolderMediaPost.mModelHolder.mFileName = file.getName();
		// Focus goes to the new row's comment field.
		viewHolderMediaPost.etCommentToPhoto.requestFocus();
		// Photos are decoded and center-cropped by Picasso to the preview size; videos get a
		// thumbnail from ImagesGetter, both with the same stub image.
		if (isPhoto) {
			Picasso.with(getParentActivity()).load(viewHolderMediaPost.mModelHolder.mImage).
			resize(mSizeImagePreview, mSizeImagePreview).
			centerCrop().
			placeholder(R.drawable.stub_photo).
			error(R.drawable.stub_photo).
			into(viewHolderMediaPost.ivPreview);
		} else {
			mImagesGetter.loadVideoThumbnail(viewHolderMediaPost.mModelHolder.mImage.getAbsolutePath(), viewHolderMediaPost.ivPreview, R.drawable.stub_photo);
		}
		viewHolderMediaPost.tvFileName.setText(file.getName());
		viewHolderMediaPost.ibTextInput.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag is the row's current index, assigned by reorderTags.
				int position = (Integer) v.getTag();
				ViewHolderMediaPost item = mListMediaPosts.get(position);
				if (item != null) {
					// Toggles the comment field; when it ends up hidden the text and the stored
					// comment are cleared, so no message is saved for that row.
					item.etCommentToPhoto.setVisibility(item.etCommentToPhoto.isShown() ? View.GONE : View.VISIBLE);
					if (!item.etCommentToPhoto.isShown()) {
						item.etCommentToPhoto.setText("");
						item.mModelHolder.mCommentToImage = null;
					}
				}
			}
		});
		viewHolderMediaPost.ibDeleteItem.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				ViewHolderMediaPost item = mListMediaPosts.get(position);
				if (item != null) {
					// Removing from the list first and then renumbering keeps tags aligned: with
					// rows tagged 0, 1, 2, deleting row 1 leaves the former row 2 tagged 1.
					mListMediaPosts.remove(position);
	        		llItems.removeView(item.llRoot);
					reorderTags();
				}
			}
		});
		viewHolderMediaPost.mListenerHolder = new ListenerHolder();
		viewHolderMediaPost.mListenerHolder.mCustomTextWatcher = new CustomTextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Writes each edit into the model, which createMediaActions later reads for the
				// action's message.
				ViewHolderMediaPost item = mListMediaPosts.get((Integer) getTag());
				item.mModelHolder.mCommentToImage = s.toString();
				
			}
		};
		viewHolderMediaPost.etCommentToPhoto.addTextChangedListener(viewHolderMediaPost.mListenerHolder.mCustomTextWatcher);
    	// The row is listed and renumbered before it is shown, so its tag is the last index, size
    	// minus one.
    	mListMediaPosts.add(viewHolderMediaPost);
    	reorderTags();
    	llItems.addView(viewHolderMediaPost.llRoot);
	}
	
	/**
	 * Returns null when the fragment is detached; the host must be a CreatePostActivity or the
	 * cast fails.
	 */
	private CreatePostActivity getParentActivity() {
		CreatePostActivity activity = null;
		if (getActivity() != null) {
			activity = (CreatePostActivity) getActivity();
		}
		return activity;
	}
	
	/**
	 * Broadcasts a media scan so the newly captured photo file is added to the device's media
	 * store.
	 */
	private void galleryAddPic() {
	    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    File f = new File(mCurrentPhotoPath);
	    Uri contentUri = Uri.fromFile(f);
	    mediaScanIntent.setData(contentUri);
	    getParentActivity().sendBroadcast(mediaScanIntent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the four request codes from CreatePostActivity are handled; any other code is
		// ignored.
		switch (requestCode) {
			case CreatePostActivity.SELECT_IMAGES_FROM_ALBUM:
				if(resultCode == Activity.RESULT_OK){  
					// Photo gallery paths come under "uri_images"; the video gallery reads video
					// paths under "uri_videos".
					ArrayList<String> listUri = data.getStringArrayListExtra("uri_images");
					for (String item : listUri) {
						Tools.logD(TAG, item);
						addMediaPost(item, true);
					}
				}
				break;
			case CreatePostActivity.SELECT_IMAGES_FROM_CAMERA:
				if(resultCode == Activity.RESULT_OK){
					Tools.logD(TAG, mCurrentPhotoPath);
					galleryAddPic();
					addMediaPost(mCurrentPhotoPath, true);
				} else {
					Tools.logD(TAG, "Image has not been done.");
					// The capture produced nothing, so the empty file created for it is removed.
					mImageFile.delete();
				}
				break;
			case CreatePostActivity.SELECT_VIDEOS_FROM_ALBUM:
				if(resultCode == Activity.RESULT_OK){  
					ArrayList<String> listUri = data.getStringArrayListExtra("uri_videos");
					for (String item : listUri) {
						Tools.logD(TAG, item);
						addMediaPost(item, false);
					}
				}
				break;
			case CreatePostActivity.SELECT_VIDEOS_FROM_CAMERA:
				if(resultCode == Activity.RESULT_OK){  
					// The camera gives a content URI, which is turned into a file path before the row
					// is added; a URI with no file path adds no row.
					Uri videoUri = data.getData();
					String videoPath = Tools.getRealPathFromURI(getParentActivity(), videoUri);
					if (videoPath != null) {
						addMediaPost(videoPath, false);
					}
				}
				break;
		}
	}
	
	/**
	 * Data a row contributes to its action: the file and the optional comment.
	 */
	private class ModelHolder {
		public File mImage;
		public String mFileName;
		public String mCommentToImage;
	}
	
	/**
	 * Views of one attachment row plus its model, media kind and comment watcher.
	 */
	private class ViewHolderMediaPost {
		public LinearLayout llRoot;
		public ImageView ivPreview;
		public TextView tvFileName;
		public EditText etCommentToPhoto;
		public ImageButton ibTextInput;
		public ImageButton ibDeleteItem;
		public ModelHolder mModelHolder;
		public boolean isPhoto;
		public ListenerHolder mListenerHolder;
	}
	
	/**
	 * Holds the watcher so reorderTags can update its tag along with the buttons'.
	 */
	private class ListenerHolder {
		public CustomTextWatcher mCustomTextWatcher;
	}
	
	/**
	 * Saves the post as local actions in three steps: subject on the UI thread, attachments in the
	 * background, then result delivery.
	 */
	private class TaskCreatingActions extends AsyncTask<Object, Integer, Object> {
		
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			if (mProgressDialog == null) {
				mProgressDialog = Tools.getIndeterminateProgressDialog(getParentActivity());
			}
			// The subject becomes a "MessageAction" only when non-empty; a post of attachments
			// only stores no message action.
			String subject = etSubjectNewPost.getText().toString();
			if (!TextUtils.isEmpty(subject)) {
				ActionStruct action = new ActionStruct();
				action.getEvent().setId(mEventId);
				action.setChallengeId(mChallengeId);
				UserStruct user = new UserStruct();
				user.setId(mUserId);
				user.setName(mUserName);
				user.setPhoto("");
				action.setUser(user);
				action.setMessage(subject);
				Date date = new Date();
	            action.setCreatedAt(date);
	            action.setUpdatedAt(date);
	            action.setType("MessageAction");
	            mOrmDB.addLocalAction(action);
	            // Stored synchronously here, so the subject's id is always first in the list when
	            // present.
	            mListIdActions.add(action.getPrimaryId());
				
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Returns no value; progress updates carry each new id back to the UI thread.
			createMediaActions();
			return null;
		}

		@Override
		public void onProgressUpdate(Integer... value) {
			// Runs on the UI thread, so mListIdActions is only changed there; each id comes from
			// createMediaActions in the background.
			mListIdActions.add(value[0]);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			// The shared uid is set only when the post has more than one action: a subject with
			// one photo gives two ids and both get mRandomUid, while a lone subject keeps none.
			if (mListIdActions.size() > 1) {
				// Set prepared Uid to users actions.
				for (Integer id : mListIdActions) {
					mOrmDB.updateActionColumnWithStringValueById(id, "mUid", mRandomUid, true); 
				}
			}
			Intent intent = new Intent();
			// The caller receives every stored id through this extra before the activity closes.
			intent.putIntegerArrayListExtra("list_id_actions", mListIdActions);
	        getParentActivity().setResult(Activity.RESULT_OK, intent);
	        getParentActivity().finish();
		}
		
		/**
		 * Stores one action per row in list order, with the file path in the photo or video field
		 * depending on the row's kind.
		 */
		private void createMediaActions() {
			for (ViewHolderMediaPost item : mListMediaPosts) {
				ActionStruct action = new ActionStruct();
				action.getEvent().setId(mEventId);
				action.setChallengeId(mChallengeId);
				UserStruct user = new UserStruct();
				user.setId(mUserId);
				user.setName(mUserName);
				user.setPhoto("");
				action.setUser(user);
				String commentToImage = item.mModelHolder.mCommentToImage;
				// An empty or cleared comment leaves the action without a message.
				if (!TextUtils.isEmpty(commentToImage)) {
					action.setMessage(commentToImage);
				}
				Date date = new Date();
	            action.setCreatedAt(date);
	            action.setUpdatedAt(date);
	            action.setType(item.isPhoto ? "PhotoAction" : "SproutVideoAction");
	            if (item.isPhoto) {
	            	action.setOriginalPhotoUrl(item.mModelHolder.mImage.getAbsolutePath());
	            } else {
	            	action.setVideoLocalPath(item.mModelHolder.mImage.getAbsolutePath());
	            }
	            mOrmDB.addLocalAction(action);
	            // Hands the id to onProgressUpdate, which appends it on the UI thread.
	            publishProgress(action.getPrimaryId());
			}
		}
		
	}
	
	/**
	 * Gives every row's delete button, comment button and watcher the row's index, so listeners
	 * can look the row up with mListMediaPosts.get.
	 */
	private void reorderTags() {
		for (int i = 0; i < mListMediaPosts.size(); i++) {
			ViewHolderMediaPost viewHolderMediaPost = mListMediaPosts.get(i);
			viewHolderMediaPost.ibTextInput.setTag(i);
			viewHolderMediaPost.ibDeleteItem.setTag(i);
			viewHolderMediaPost.mListenerHolder.mCustomTextWatcher.setTag(i);
		}
	}

	@Override
	public String toString() {
		return TAG;
	}

}
