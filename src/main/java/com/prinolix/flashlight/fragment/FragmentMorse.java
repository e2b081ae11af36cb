/*
 * Turns typed text into Morse code and uses it to start and stop a flashlight signal, and asks for
 * the camera permission the torch needs. Each edit rebuilds the Morse string in the output view
 * along with a list of MappingObject entries that tie Morse offsets back to input characters. The
 * start button broadcasts both strings, and the cancel button broadcasts a force-quit. The public
 * methods reached through the static getInstance highlight the character being signalled, or lock,
 * restore or unlock the input field, posting their view changes to the EditText's UI thread.
 */
package com.prinolix.flashlight.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinolix.flashlight.R;
import com.prinolix.flashlight.custom.quickclick.OnQuickClickListener;
import com.prinolix.flashlight.custom.quickclick.QuickClickListener;
import com.prinolix.flashlight.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <p/>
 * A simple {@link Fragment} subclass.
 */

public class FragmentMorse extends Fragment {

    /**
     * Tags the camera request so onRequestPermissionsResult can pick out its own result; any other
     * request code goes to the superclass.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    public static FragmentMorse newInstance() {
        return new FragmentMorse();
    }

    /**
     * Links one input character to its Morse code. realPosition is the character's index in the
     * input text. morseEndPosition is the length of the Morse output once this character's code is
     * appended, so it is the exclusive end offset. For input "ab", 'a' gives ".-" and becomes (a,
     * 0, 2), and 'b' gives "-..." and becomes (b, 1, 6).
     */
    public class MappingObject {
        int morseEndPosition;
        int realPosition;
        String objChar;

        public MappingObject(String objChar, int realPosition, int morseEndPosition) {
            this.objChar = objChar;
            this.realPosition = realPosition;
            this.morseEndPosition = morseEndPosition;
        }
    }

    private EditText mInputEdt;
    private TextView mOutputTv;
    private Button mBtnStartMorseSignal;
    private Button mBtnCancelMorseSignal;
    private LinearLayout mFakeLayout;
    private TextView mTvMorseHint;

    private static FragmentMorse mInstance;
    /**
     * Keys are single lowercase letters, digits and a space. The space maps to a single space, so
     * a word gap takes one position in the Morse output. Any other character has no entry and is
     * dropped during encoding. The map is shared by every instance and can be changed from
     * outside.
     */
    public static Map<String, String> mCharMapping = new HashMap<>();

    static {
        mCharMapping.put("q", "--.-");
        mCharMapping.put("w", ".--");
        mCharMapping.put("e", ".");
        mCharMapping.put("r", ".-.");
        mCharMapping.put("t", "-");
        mCharMapping.put("y", "-.--");
        mCharMapping.put("u", "..-");
        mCharMapping.put("i", "..");
        mCharMapping.put("o", "---");
        mCharMapping.put("p", ".--.");

        mCharMapping.put("a", ".-");
        mCharMapping.put("s", "...");
        mCharMapping.put("d", "-..");
        mCharMapping.put("f", "..-.");
        mCharMapping.put("g", "--.");
        mCharMapping.put("h", "....");
        mCharMapping.put("j", ".---");
        mCharMapping.put("k", "-.-");
        mCharMapping.put("l", ".-..");

        mCharMapping.put("z", "--..");
        mCharMapping.put("x", "-..-");
        mCharMapping.put("c", "-.-.");
        mCharMapping.put("v", "...-");
        mCharMapping.put("b", "-...");
        mCharMapping.put("n", "-.");
        mCharMapping.put("m", "--");

        mCharMapping.put("1", ".----");
        mCharMapping.put("2", "..---");
        mCharMapping.put("3", "...--");
        mCharMapping.put("4", "....-");
        mCharMapping.put("5", ".....");
        mCharMapping.put("6", "-....");
        mCharMapping.put("7", "--...");
        mCharMapping.put("8", "---..");
        mCharMapping.put("9", "----.");
        mCharMapping.put("0", "-----");

        mCharMapping.put(" ", " ");
    }

    public FragmentMorse() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.prinolix_layout_fragment_morse, container, false);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mInputEdt = view.findViewById(R.id.input);
        mOutputTv = view.findViewById(R.id.output);
        mBtnStartMorseSignal = view.findViewById(R.id.start_signal);
        mBtnCancelMorseSignal = view.findViewById(R.id.cancel_signal);
        mFakeLayout = view.findViewById(R.id.fake_layout);
        mTvMorseHint = view.findViewById(R.id.tv_morse_hint);
        // The hint stays hidden until a signal starts. The start button, reInputEdt and
        // disableEditText show it; the cancel button and cancelEncode hide it.
        mTvMorseHint.setText(getString(R.string.morse_has_been_started_1));
        mTvMorseHint.setVisibility(View.INVISIBLE);

        // Runtime camera permission exists only from API 23. Below that it is granted at install,
        // so the overlay is hidden at once. While the permission is missing the overlay stays
        // visible, and clicking it asks again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                checkPermission();
            } else {
                mFakeLayout.setVisibility(View.GONE);
            }
        } else {
            mFakeLayout.setVisibility(View.GONE);
        }

        mInputEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than the changed range. The Morse string and the
                // mapping list are rebuilt from scratch on every edit, including the setText calls
                // made by the highlight and restore methods.
                String input = mInputEdt.getText().toString();
                String output = "";
                // Clearing first keeps the list in step with the current text; entries from the
                // previous text would give stale offsets.
                mMappingObjects.clear();
                for (int i = 0; i < input.length(); i++) {
                    // Looks up the lowercased character, so 'A' and 'a' encode the same. An
                    // unmapped character adds nothing and gets no entry, but realPosition still
                    // counts it. For "a!b" the output is ".--..." with entries (a, 0, 2) and (b,
                    // 2, 6).
                    if (mCharMapping.get(String.valueOf(input.charAt(i)).toLowerCase()) != null) {
                        output = output.concat(mCharMapping.get(String.valueOf(input.charAt(i))
                                .toLowerCase()));
                        MappingObject mappingObject = new MappingObject(String.valueOf(input.charAt(i)), i
                                , output.length());
                        mMappingObjects.add(mappingObject);
                    }
                }
                mOutputTv.setText(output);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }


        });

        mBtnStartMorseSignal.setOnClickListener(new OnQuickClickListener(new QuickClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Starts only when the Morse output has at least one symbol. Text made only of
                // unmapped characters gives an empty output and a toast instead. The field is
                // locked so the mapping list cannot change while the signal runs.
                if (!mOutputTv.getText().toString().isEmpty() && mOutputTv.getText().toString().length() != 0) {
                    startMorseSignal();
                    mInputEdt.setEnabled(false);
                    mTvMorseHint.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getContext(), R.string.emty_signal, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDoubleClick(View v) {

            }
        }));

        mBtnCancelMorseSignal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the force-quit broadcast, then unlocks the field and hides the hint.
                forceTurnOffLight();
                mInputEdt.setEnabled(true);
                mTvMorseHint.setVisibility(View.INVISIBLE);
            }
        });

        mFakeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermission();
            }
        });

        // Set only once the view exists. Before the first onViewCreated, getInstance returns null;
        // afterwards it returns the most recently created instance.
        mInstance = this;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermission() {
        // Called both from onViewCreated and from overlay clicks, so it reads the current
        // permission state each time.
        if (getActivity().checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            mFakeLayout.setVisibility(View.VISIBLE);
            // shouldShowRequestPermissionRationale is false both before the first request and
            // after the user chose not to be asked again. In that case an OK/Cancel message
            // explains the need first, and the request is made only on OK.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                Utils.showMessageOKCancel(getActivity(), getString(R.string.request_camera_permission),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(new String[]{Manifest.permission.CAMERA},
                                        REQUEST_CODE_ASK_PERMISSIONS);
                            }
                        });
            } else {
                // After an earlier plain denial, the system dialog is shown directly.
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        REQUEST_CODE_ASK_PERMISSIONS);
            }
        } else {
            mFakeLayout.setVisibility(View.GONE);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // CAMERA starts as its current state, so a result that leaves CAMERA out counts as
                // granted only when it is. Real results overwrite this default.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.CAMERA, getActivity().checkSelfPermission(Manifest.permission.CAMERA));

                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for CAMERA
                if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    mFakeLayout.setVisibility(View.GONE);
                } else {
                    mFakeLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), R.string.camere_permission_denied, Toast.LENGTH_SHORT).show();
                    // Right after a denial, a false rationale flag means the user asked not to be
                    // asked again, so the system dialog will not appear.
                    // Utils.showDialogOpenSettings is called instead.
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        Utils.showDialogOpenSettings(getActivity());
                    }
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void startMorseSignal() {
        Intent actionIntent = new Intent("com.prinolix.flashlight.TORCH_MORSE_SIGNAL");
        actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // key_morse_data carries the Morse string exactly as displayed, including single-space
        // word gaps. key_origin_morse_data carries the raw input, with unmapped characters
        // included.
        actionIntent.putExtra("key_morse_data", mOutputTv.getText().toString());
        actionIntent.putExtra("key_origin_morse_data", mInputEdt.getText().toString());
        getActivity().sendBroadcast(actionIntent);
    }

    private void forceTurnOffLight() {
        // Carries no extras; the action alone identifies the request.
        Intent actionIntent = new Intent("com.prinolix.flashlight.TORCH_FORCE_QUIT");
        actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().sendBroadcast(actionIntent);
    }

    /**
     * Does nothing before the view is created, while mInputEdt is still null.
     */
    public void hideSoftKeyboard() {
        if (mInputEdt != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mInputEdt.getWindowToken(), 0);
        }
    }

    /**
     * Returns the last instance set in onViewCreated, or null if none has been set yet.
     */
    public static FragmentMorse getInstance() {
        return mInstance;
    }


    /**
     * Kept in input order, so morseEndPosition only grows along the list.
     */
    ArrayList<MappingObject> mMappingObjects = new ArrayList<>();

    /**
     * Returns the first entry whose exclusive end offset is past position, or null when position is
     * at or past the last end. With "ab" (ends 2 and 6), positions 0 to 1 return 'a', 2 to 5 return
     * 'b', and 6 returns null.
     */
    public MappingObject getEncodingText(int position) {
        for (int i = 0; i < mMappingObjects.size(); i++) {
            MappingObject mappingObject = mMappingObjects.get(i);
            if (mappingObject.morseEndPosition > position) {
                return mappingObject;
            }
        }
        return null;
    }


    public void hightlightEncodingText(int position) {
        try {
            // When position is at or past the end of the Morse string, getEncodingText returns
            // null. The resulting NullPointerException is caught and printed, so nothing is
            // highlighted. With "ab", position 3 gives realPosition 1, so 'b' is highlighted.
            int pos = getEncodingText(position).realPosition;
            hightlightEditTextByPos(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void hightlightEditTextByPos(int position) {

        // Built from the plain string, so spans from the previous highlight are dropped and only
        // one character is marked at a time. A position outside the text makes setSpan throw, and
        // the caller's catch absorbs it.
        final SpannableStringBuilder sb = new SpannableStringBuilder(mInputEdt.getText().toString());
        final ForegroundColorSpan fcs = new ForegroundColorSpan(Color.YELLOW);
        final StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
        sb.setSpan(fcs, position, position + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(bss, position, position + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Posted to the EditText's thread, so this can be called from any thread. setText fires
        // the watcher, which rebuilds the same Morse output and mappings because the characters
        // are unchanged.
        mInputEdt.post(new Runnable() {
            @Override
            public void run() {
                mInputEdt.setText(sb);
            }
        });
    }

    public void cancelEncode() {
        try {
            mInputEdt.post(new Runnable() {
                @Override
                public void run() {
                    // Setting the text to its own plain string removes the highlight spans; the
                    // watcher then rebuilds the same output.
                    mInputEdt.setText(mInputEdt.getText().toString());
                    mInputEdt.setEnabled(true);
                    mTvMorseHint.setVisibility(View.INVISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reInputEdt(final String content) {
        try {
            // Fills only an empty field, so existing text is never overwritten. The check runs on
            // the calling thread, before the post.
            if (mInputEdt != null && mInputEdt.getText().toString().equals("")) {
                mInputEdt.post(new Runnable() {
                    @Override
                    public void run() {
                        mInputEdt.setText(content);
                        // Locks the field and shows the hint as during a running signal. The
                        // setText before it has already rebuilt the Morse output through the
                        // watcher.
                        mInputEdt.setEnabled(false);
                        mTvMorseHint.setVisibility(View.VISIBLE);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void disableEditText() {
        try {
            // The try guards only the post call itself, for example when mInputEdt is still null.
            // Exceptions thrown inside run are not caught here.
            mInputEdt.post(new Runnable() {
                @Override
                public void run() {
                    mInputEdt.setEnabled(false);
                    mTvMorseHint.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
