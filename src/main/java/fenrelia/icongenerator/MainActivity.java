package fenrelia.icongenerator;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Holds no behaviour; the comment below lists setup hints for the IconMaker class and the
 * provider.
 */
public class MainActivity extends AppCompatActivity {

    /*
    Some hints to use it:

        The IconMakerInterface must be implemented by a class named IconMaker, placed in the application package.


    For the IconGeneratorProvider:

        - you need to define IconGeneratorProvider in your AndroidManifest:

            <provider
                android:name="fenrelia.icongenerator.IconGeneratorProvider"
                android:authorities="${applicationId}.iconprovider"
                android:exported="true"
                android:grantUriPermissions="true"
                android:multiprocess="false" />

     */

}
