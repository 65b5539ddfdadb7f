/*
 * Shows a contact screen with three phone numbers and an email address, and lets the user call or
 * write to them by tapping. Tapping a number places a direct call to the number's displayed text.
 * On Android 6.0 (M) and later, the Permissions library first checks CALL_PHONE at runtime. If the
 * permission is denied, a dialog offers to open this app's system settings page. Tapping the email
 * opens a mailto compose intent. After the first layout, the scroll view jumps to the bottom and
 * returns to the top one second later. When the fragment detaches, it asks the hosting
 * MainActivity to show its direct button again.
 */
package com.project.xenotictracker.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.project.xenotictracker.MainActivity;
import com.project.xenotictracker.R;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.widget.dialog.DialogButtonsClickListener;
import com.project.xenotictracker.widget.dialog.DialogHelper;

import java.util.ArrayList;

/**
 * Builds all click handling inside onCreateView, so every listener captures the views found there
 * and works only while this view hierarchy exists.
 */
public class FragmentContactUs extends Fragment {

    /**
     * The scroll view that the one-time layout listener scrolls down and then back up.
     */
    private ScrollView s;
    /**
     * The text of each number view becomes the dialled string, and the text of tvEmail becomes the
     * mailto address, so whatever the layout shows is exactly what is dialled or addressed.
     */
    private TextView number1, number2, number3, tvEmail;
    /**
     * Passed to Permissions.check by all three number handlers. ACTION_CALL dials without user
     * confirmation and fails without this grant.
     */
    String[] permissions = {Manifest.permission.CALL_PHONE};

    /**
     * The framework recreates fragments through a public no-argument constructor, so this must
     * stay and must take no arguments.
     */
    public FragmentContactUs() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);
        s = view.findViewById(R.id.scroll);
        number1 = view.findViewById(R.id.number1);
        number2 = view.findViewById(R.id.number2);
        number3 = view.findViewById(R.id.number3);
        tvEmail = view.findViewById(R.id.tv_email);



        // Call flow for the first number. The second and third numbers repeat it with their own
        // text.
        number1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runtime permissions exist only from M onward. On older versions CALL_PHONE is
                // granted at install, so the else branch calls directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The two nulls pass no rationale text or options to the library. The handler
                    // below receives the grant or denial asynchronously.
                    Permissions.check(getActivity(), permissions, null, null, new PermissionHandler() {
                        @Override
                        public void onGranted() {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            // For a view showing "12345" this builds the URI "tel:12345". Any
                            // spaces or symbols in the text are passed through unchanged.
                            intent.setData(Uri.parse("tel:" + number1.getText().toString()));
                            getActivity().startActivity(intent);
                        }

                        // Runs when the user refuses CALL_PHONE, so no call is placed. Instead the
                        // user is offered a route to grant it manually.
                        @Override
                        public void onDenied(Context context, ArrayList<String > deniedPermissions) {

                            // Every label is read from resources at the moment of denial, so it
                            // follows the current locale. The two boolean flags are passed as
                            // false, and their meaning is defined by DialogHelper.
                            DialogHelper.showDialog(
                                    getActivity().getSupportFragmentManager(),
                                    getActivity().getResources().getString(R.string.permistion_title),
                                    getActivity().getResources().getString(R.string.permistion_description),
                                    getActivity().getResources().getString(R.string.icon_pin),
                                    getActivity().getResources().getString(R.string.ok),
                                    getActivity().getResources().getString(R.string.cancel),
                                    false,
                                    false,
                                    new DialogButtonsClickListener() {
                                        @Override
                                        public void onFirstButtonClick() {
                                            // Opens this app's details page in system settings,
                                            // identified by a "package:" URI built from
                                            // getPackageName(), where the user can enable the
                                            // phone permission.
                                            Intent intent = new Intent();
                                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                            intent.setData(uri);
                                            // The result returns to this fragment's
                                            // onActivityResult with request code 700. After
                                            // returning, the user must tap the number again to
                                            // call.
                                            startActivityForResult(intent, 700);
                                        }

                                        // Cancel, a third button and dismissal take no action, so
                                        // the call is simply abandoned.
                                        @Override
                                        public void onSecondButtonClick() {

                                        }

                                        @Override
                                        public void onThreeButtonClick() {

                                        }

                                        @Override
                                        public void onDismissed() {

                                        }
                                    }
                            );
                        }
                    });
                } else {
                    // Pre-M path: same call intent, with no permission check.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + number1.getText().toString()));
                    getActivity().startActivity(intent);
                }


            }
        });

        // Same flow as the first number, dialling the text of number2.
        number2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Permissions.check(getActivity(), permissions, null, null, new PermissionHandler() {
                        @Override
                        public void onGranted() {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + number2.getText().toString()));
                            getActivity().startActivity(intent);
                        }

                        @Override
                        public void onDenied(Context context, ArrayList<String> deniedPermissions) {

                            DialogHelper.showDialog(
                                    getActivity().getSupportFragmentManager(),
                                    getActivity().getResources().getString(R.string.permistion_title),
                                    getActivity().getResources().getString(R.string.permistion_description),
                                    getActivity().getResources().getString(R.string.icon_pin),
                                    getActivity().getResources().getString(R.string.ok),
                                    getActivity().getResources().getString(R.string.cancel),
                                    false,
                                    false,
                                    new DialogButtonsClickListener() {
                                        @Override
                                        public void onFirstButtonClick() {
                                            Intent intent = new Intent();
                                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                            intent.setData(uri);
                                            startActivityForResult(intent, 700);
                                        }

                                        @Override
                                        public void onSecondButtonClick() {

                                        }

                                        @Override
                                        public void onThreeButtonClick() {

                                        }

                                        @Override
                                        public void onDismissed() {

                                        }
                                    }
                            );
                        }
                    });
                } else {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + number2.getText().toString()));
                    getActivity().startActivity(intent);
                }

            }
        });

        // Same flow again. Here the URI is built as a string first, and the call is started
        // through the fragment's startActivity rather than the activity's.
        number3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Permissions.check(getActivity(), permissions, null, null, new PermissionHandler() {
                        @Override
                        public void onGranted() {
                            String uri = "tel:" + number3.getText().toString();
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                            startActivity(intent);
                        }

                        @Override
                        public void onDenied(Context context, ArrayList<String> deniedPermissions) {

                            DialogHelper.showDialog(
                                    getActivity().getSupportFragmentManager(),
                                    getActivity().getResources().getString(R.string.permistion_title),
                                    getActivity().getResources().getString(R.string.permistion_description),
                                    getActivity().getResources().getString(R.string.icon_pin),
                                    getActivity().getResources().getString(R.string.ok),
                                    getActivity().getResources().getString(R.string.cancel),
                                    false,
                                    false,
                                    new DialogButtonsClickListener() {
                                        @Override
                                        public void onFirstButtonClick() {
                                            Intent intent = new Intent();
                                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                            intent.setData(uri);
                                            startActivityForResult(intent, 700);
                                        }

                                        @Override
                                        public void onSecondButtonClick() {

                                        }

                                        @Override
                                        public void onThreeButtonClick() {

                                        }

                                        @Override
                                        public void onDismissed() {

                                        }
                                    }
                            );
                        }
                    });
                } else {
                    String uri = "tel:" + number3.getText().toString();
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                    startActivity(intent);
                }
            }
        });
        // For the "fa" and "ar" language settings the email text is aligned left. An address stays
        // in left-to-right order even when the rest of the screen is right-to-left.
        if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
            tvEmail.setGravity(Gravity.LEFT);
        }
        tvEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ACTION_SENDTO with a "mailto:" URI limits the chooser to email apps. The
                    // subject and body extras prefill the message.
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject of email");
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Body of email");
                    emailIntent.setData(Uri.parse("mailto:" + tvEmail.getText().toString()));
                    // Starts the email app in a new task, separate from this app's back stack.
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(emailIntent);
                } catch (Exception e) {
                    // Reached, for example, when no app handles mailto. The tap then only logs the
                    // stack trace.
                    e.printStackTrace();
                }
            }
        });

        // Runs after the first layout pass, when the scroll range is known.
        s.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself first so it fires once. Otherwise every later
                // layout, including those caused by scrolling, would repeat the animation.
                s.removeOnLayoutChangeListener(this);
                s.fullScroll(ScrollView.FOCUS_DOWN);
                // The 1000 ms delay keeps the bottom of the content visible briefly before
                // returning to the top.
                s.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        s.fullScroll(ScrollView.FOCUS_UP);
                    }
                }, 1000);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onDetach() {
        // Casting to MainActivity throws if the host is another activity, and a null activity
        // throws when the method is called. Both are caught, so detaching still reaches
        // super.onDetach.
        try {
            ((MainActivity) getActivity()).showDirectBtn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetach();
    }

}
