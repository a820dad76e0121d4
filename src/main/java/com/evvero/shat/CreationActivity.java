/*
 * Lets the user pick a gender, an avatar and a name, then saves the profile through Cogwheel and
 * opens MainActivity. Edit mode is switched on by a nonzero cost extra from the second start
 * overload: the old name is then filled in, cancel is shown, and saving first asks the user to pay
 * that cost from the "okan" balance. The gender buttons fill the avatar grid, and the adapter's
 * select callback sets profile and hasSelectedAvatar, which the create button checks together with
 * name validation. beginCreation hides the controls, writes starting values only for a new
 * profile, always writes the name and avatar, requests a backup and leaves for MainActivity.
 */
package com.evvero.shat;

import android.app.Dialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.evvero.shat.adapters.AvatarAdapter;
import com.evvero.shat.internal.ShatLib;
import com.evvero.shat.preference.Cogwheel;
import com.evvero.shat.preference.Default;
import com.evvero.shat.preference.Preferences;
import com.evvero.shat.utils.Coiner;
import com.evvero.shat.utils.KeyboardUtil;
import com.evvero.shat.utils.MessageValidator;
import com.facebook.drawee.backends.pipeline.Fresco;

public class CreationActivity extends AppCompatActivity {

    private EditText name;
    private ImageButton create;

    private static final String EXTRA_OLD_NAME = "name1"; //name shown when the profile is being edited
    /**
     * Extra key holding the price. onCreate treats any nonzero value as edit mode, so a price of 0
     * opens a plain creation screen.
     */
    private static final String EXTRA_COIN_COST= "toroko"; //check if activity is in edit mode
    /**
     * Decides whether create asks for payment and whether beginCreation resets the stats and the
     * coin balance.
     */
    private boolean isInEditMode = false;
    private String old_name;

    private boolean hasSelectedAvatar = false;
    /**
     * Records which gender list the grid is showing, so a repeat tap on the same button does not
     * rebuild it.
     */
    private boolean currentSelectIsMale = false;
    private boolean currentSelectIsFemale = false;
    private GridLayoutManager layoutManager;
    private AvatarAdapter adapter;
    private RecyclerView recyclerView;
    private int profile = 0; //number of the selected avatar

    private Button male, female;
    /**
     * Price read from the intent in edit mode, and shown in the prompt and checked against the
     * balance.
     */
    private long cost = 0;
    private ImageButton cancel;

    /**
     * Opens a new profile: with no extras, cost stays 0 and edit mode stays off.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, CreationActivity.class);
        context.startActivity(starter);
    }
    /**
     * Opens edit mode only if p_price is nonzero. With a price of 0, name1 is ignored and the
     * screen acts as a new profile.
     */
    public static void start(Context context,String name1,long p_price) {
        Intent starter = new Intent(context, CreationActivity.class);
        starter.putExtra(EXTRA_COIN_COST, p_price);
        starter.putExtra(EXTRA_OLD_NAME,name1);
        context.startActivity(starter);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation);
        // Must run before the extras are read, because the code below sets text on name and shows
        // cancel, and those views are only found in initUI.
        initUI();

        //check edition outlet
        if(getIntent().getLongExtra(EXTRA_COIN_COST,0)!=0) {
            isInEditMode = true;
            // Reads the extra a second time to keep the price for the prompt and the balance
            // check.
            cost = getIntent().getLongExtra(EXTRA_COIN_COST,0);
            old_name = getIntent().getStringExtra(EXTRA_OLD_NAME);

            name.setText(old_name);
            // Made visible only in edit mode, so an existing profile can return to MainActivity
            // without saving.
            cancel.setVisibility(View.VISIBLE);
        }
    }

    private void initUI() {
        Fresco.initialize(this);

        recyclerView = (RecyclerView) findViewById(R.id.avatar_list);
        recyclerView.setHasFixedSize(true);
        // Avatars are laid out three per row.
        layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        // The chosen value goes into profile, which beginCreation later saves as CHARACTER_AVATAR.
        adapter = new AvatarAdapter(this, new AvatarAdapter.ItemSelectListener() {
                    @Override
                    public void onSelect(int value) {
                        profile = value;
                        hasSelectedAvatar = true;
                    }
                });
        recyclerView.setAdapter(adapter);

        name = (EditText) findViewById(R.id.name_input);
        //warn when the name grows longer than 15 characters
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change while the text is over the limit. cancelAll stops repeated
                // warnings from queueing up. The text itself is not cut short.
                if (s.length() > MessageValidator.MAX_NAME_CHARACTERS) {
                    AppMsg.cancelAll();
                    AppMsg.makeText(CreationActivity.this, getString(R.string.name_exceeded_length), new AppMsg.Style(3000, R.color.colorCloud)).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                //nothing
            }
        });
        create = (ImageButton) findViewById(R.id.create_button);
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A valid name is required before the avatar is checked, so a bad name is reported
                // first even when no avatar is chosen.
                if (MessageValidator.isNameValid(name.getText().toString())) {
                    if (hasSelectedAvatar) {
                        KeyboardUtil.hideSoftKeyboard(CreationActivity.this);

                        //check if editing to charge
                        if(isInEditMode) {
                            //prompt user for pay
                            final Dialog prompt = new Dialog(CreationActivity.this);
                            prompt.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            prompt.setContentView(R.layout.dialog_prompt);
                            prompt.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                            //get the prompt ok and clear buttons
                            ImageButton prompt_ok_button = (ImageButton) prompt.findViewById(R.id.prompt_ok_button);
                            ImageButton prompt_clear_button = (ImageButton) prompt.findViewById(R.id.prompt_clear_button);
                            TextView prompt_message = (TextView) prompt.findViewById(R.id.prompt_message);

                            //set message
                            prompt_message.setText(String.format(getString(R.string.profile_edit_prompt_pay),cost));

                            //set listener for prompt_ok button
                            prompt_ok_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    //check to process
                                    Cogwheel comms = new Cogwheel(CreationActivity.this, new ShatLib().getPrefPass());
                                    // The balance defaults to 50 when unset, the same value
                                    // beginCreation gives a new profile.
                                    long soul = comms.get("okan", 50L);

                                    // A balance of 50 pays a cost of 50 but not 51.
                                    if(soul>=cost) {
                                        //update spending
                                        comms.save("okan", Coiner.remainCoin(soul,cost));
                                        // The dialog is closed before beginCreation, because
                                        // created() finishes this activity.
                                        prompt.dismiss();

                                        //process to write to preferences here
                                        beginCreation();
                                    } else { //insufficient
                                        // If the balance is too low, nothing is saved and the user
                                        // stays on this screen to try again.
                                        prompt.dismiss();
                                        AppMsg.cancelAll();
                                        AppMsg.makeText(CreationActivity.this, getString(R.string.profile_edit_creation_page_insufficient), new AppMsg.Style(3000, R.color.colorCloud)).show();
                                    }
                                }
                            });

                            //set listener for clear button
                            prompt_clear_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Closes the prompt without charging or saving anything.
                                    prompt.dismiss();
                                }
                            });

                            //show the prompt
                            prompt.show();
                        }
                        else //this is new profile
                            beginCreation();
                    } else {
                        AppMsg.cancelAll();
                        AppMsg.makeText(CreationActivity.this, getString(R.string.avatar_not_selected), new AppMsg.Style(3000, R.color.colorCloud)).show();
                    }
                } else {
                    //validation fails
                    if (MessageValidator.isNameNull(name.getText().toString())) {
                        AppMsg.cancelAll();
                        AppMsg.makeText(CreationActivity.this, getString(R.string.name_is_null), new AppMsg.Style(3000, R.color.colorCloud)).show();
                    } else if (MessageValidator.isNameEmpty(name.getText().toString())) {
                        AppMsg.cancelAll();
                        AppMsg.makeText(CreationActivity.this, getString(R.string.name_is_null), new AppMsg.Style(3000, R.color.colorCloud)).show();
                    } else if (MessageValidator.isNameLong(name.getText().toString())) {
                        AppMsg.cancelAll();
                        AppMsg.makeText(CreationActivity.this, getString(R.string.name_exceeded_length), new AppMsg.Style(3000, R.color.colorCloud)).show();
                    } else if (MessageValidator.isNameNotAlphanum(name.getText().toString())) {
                        AppMsg.cancelAll();
                        AppMsg.makeText(CreationActivity.this, getString(R.string.name_not_alpha), new AppMsg.Style(3000, R.color.colorCloud)).show();
                    } else//any other failure
                    {
                        AppMsg.cancelAll();
                        AppMsg.makeText(CreationActivity.this, getString(R.string.name_unknown), new AppMsg.Style(3000, R.color.colorCloud)).show();
                    }
                }
            }
        });
        // Cancel hides the same controls as beginCreation but saves nothing before moving to
        // MainActivity.
        cancel = (ImageButton) findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideSoftKeyboard(CreationActivity.this);
                create.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
                male.setVisibility(View.GONE);
                female.setVisibility(View.GONE);
                created();
            }
        });

        male = (Button) findViewById(R.id.gender_m);
        male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideSoftKeyboard(CreationActivity.this);
                // Tapping the gender already selected does nothing, so the grid is not cleared
                // again.
                if (!currentSelectIsMale) {
                    v.setSelected(true);
                    // Keeps only one gender button in the selected state.
                    female.setSelected(false);
                    addMaleAvatars();
                    currentSelectIsMale = true;
                    currentSelectIsFemale = false;
                }
            }
        });

        female = (Button) findViewById(R.id.gender_f);
        female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideSoftKeyboard(CreationActivity.this);
                if (!currentSelectIsFemale) {
                    male.setSelected(false);
                    v.setSelected(true);
                    addFemaleAvatars();
                    currentSelectIsFemale = true;
                    currentSelectIsMale = false;
                }
            }
        });
    }

    /**
     * Runs only after the name has passed validation, an avatar has been chosen and, in edit mode,
     * the cost has been paid.
     */
    private void beginCreation() {
        //disable UI
        create.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);
        male.setVisibility(View.GONE);
        female.setVisibility(View.GONE);

        //initialise the Cogwheel and save created name, avatar no
        Cogwheel mCog = new Cogwheel(CreationActivity.this, new ShatLib().getPrefPass());

        // A new profile starts with zeroed experience and message counts, the default grade and
        // level, and 50 coins. Edit mode keeps all of these, including the balance just reduced by
        // the payment.
        if(!isInEditMode) {
            mCog.save(Preferences.USER_EXP, 0L);
            mCog.save(Preferences.USER_GRADE, Default.STARTING_GRADE);
            mCog.save(Preferences.USER_LEVEL, Default.STARTING_LEVEL);
            mCog.save(Preferences.MESSAGE_SENT, 0);
            mCog.save(Preferences.MESSAGE_RECEIVED, 0);
            mCog.save("okan", 50L);
        }

        //write to Cogwheel this always
        mCog.save(Preferences.CHARACTER_NAME, name.getText().toString());
        mCog.save(Preferences.CHARACTER_AVATAR, profile);

        //request backup
        requestBackup();

        //launch mainactivity
        created();
    }

    /**
     * Replaces the grid with avatars 0 to 22, 23 entries. clearAll first removes any female list.
     */
    private void addMaleAvatars() {
        adapter.clearAll();
        adapter.addAvatar(0);
        adapter.addAvatar(1);
        adapter.addAvatar(2);
        adapter.addAvatar(3);
        adapter.addAvatar(4);
        adapter.addAvatar(5);
        adapter.addAvatar(6);
        adapter.addAvatar(7);
        adapter.addAvatar(8);
        adapter.addAvatar(9);
        adapter.addAvatar(10);
        adapter.addAvatar(11);
        adapter.addAvatar(12);
        adapter.addAvatar(13);
        adapter.addAvatar(14);
        adapter.addAvatar(15);
        adapter.addAvatar(16);
        adapter.addAvatar(17);
        adapter.addAvatar(18);
        adapter.addAvatar(19);
        adapter.addAvatar(20);
        adapter.addAvatar(21);
        adapter.addAvatar(22);
    }

    /**
     * Replaces the grid with avatars 30 to 52, again 23 entries.
     */
    private void addFemaleAvatars() {
        adapter.clearAll();
        adapter.addAvatar(30);
        adapter.addAvatar(31);
        adapter.addAvatar(32);
        adapter.addAvatar(33);
        adapter.addAvatar(34);
        adapter.addAvatar(35);
        adapter.addAvatar(36);
        adapter.addAvatar(37);
        adapter.addAvatar(38);
        adapter.addAvatar(39);
        adapter.addAvatar(40);
        adapter.addAvatar(41);
        adapter.addAvatar(42);
        adapter.addAvatar(43);
        adapter.addAvatar(44);
        adapter.addAvatar(45);
        adapter.addAvatar(46);
        adapter.addAvatar(47);
        adapter.addAvatar(48);
        adapter.addAvatar(49);
        adapter.addAvatar(50);
        adapter.addAvatar(51);
        adapter.addAvatar(52);
    }

    /**
     * Starts MainActivity and then finishes this one, so pressing back does not return to this
     * screen.
     */
    private void created() {
        //start main activity and close this one
        MainActivity.start(this);
        finish();
    }

    protected void requestBackup() {
        BackupManager bm = new BackupManager(this);
        // Tells the Android backup service that this app's data has changed, so that a backup can
        // be scheduled.
        bm.dataChanged();
    }
}
