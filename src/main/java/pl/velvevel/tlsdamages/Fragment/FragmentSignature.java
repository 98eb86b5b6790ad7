package pl.velvevel.tlsdamages.Fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.gcacace.signaturepad.views.SignaturePad;

import org.apache.commons.net.util.Base64;

import java.io.ByteArrayOutputStream;

import pl.velvevel.tlsdamages.R;

/**
 * Signature tab of the damage form: a pad to sign on.
 */
public class FragmentSignature extends Fragment {

    private SignaturePad signaturePad;
    /**
     * The signature drawn so far while the pager has destroyed this tab's view, null when none.
     */
    private Bitmap signature;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signature, container, false);
        signaturePad = (SignaturePad) view.findViewById(R.id.signaturePad);
        if (signature != null)
            signaturePad.setSignatureBitmap(signature);
        return view;
    }

    @Override
    public void onDestroyView() {
        signature = signaturePad.isEmpty() ? null : signaturePad.getSignatureBitmap();
        signaturePad = null;
        super.onDestroyView();
    }

    /**
     * The drawn signature as a Base64 PNG on one line, or null when nothing is drawn (also when
     * the tab was never shown).
     */
    public String saveSignature() {
        Bitmap bitmap = signature;
        if (signaturePad != null)
            bitmap = signaturePad.isEmpty() ? null : signaturePad.getSignatureBitmap();
        if (bitmap == null)
            return null;

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return Base64.encodeBase64StringUnChunked(stream.toByteArray());
    }
}
