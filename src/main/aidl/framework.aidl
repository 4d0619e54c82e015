parcelable android.os.Bundle;
parcelable android.os.ParcelFileDescriptor;
parcelable android.view.Surface;
