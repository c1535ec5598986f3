package cmhb.vip.network.file;

import cmhb.vip.base.BaseModel;

import java.util.List;

/**
 * Names the server gave the uploaded files, in upload order.
 */
public class FileUpload extends BaseModel {

    /**
     * Null when the answer has no filename key. Entry i belongs to the i-th uploaded file.
     */
    private List<String> filename;

    public List<String> getFilename() {
        return filename;
    }
}
