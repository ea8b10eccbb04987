/*
 * Builds the URLs for a construction site's excavation document list, its excavation status and
 * single-file downloads. It maps each document JSON entry into the nested
 * ExcavationDocumentInfoModel. JsonProtocol is extended without a type argument, so parse can
 * return this inner model type. Only number, name and size are kept.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonExcavationDocumentInfoProtocol extends JsonProtocol
{
    protected String getRequestUrlConstructionAreaExcavationAreaPdfList(Context context, int constructionAreaId)
    {
        return getRequestProtocolAndPort(context) + "/Baustellen/" + constructionAreaId + "/AushubDocs?version=1";
    }

    protected String getRequestUrlConstructionAreaExcavation(Context context, int constructionAreaId)
    {
        return getRequestProtocolAndPort(context) + "/Baustellen/" + constructionAreaId + "/AushubStatus?version=1";
    }

    protected String getFileRequestUrl(Context context, int fileId)
    {
        // The file id becomes a path segment: id 9 gives prefix + "/File/9?version=1".
        return getRequestProtocolAndPort(context) + "/File/" + fileId + "?version=1";
    }

    @Override
    protected ExcavationDocumentInfoModel parse(JSONObject item, int version) throws JSONException
    {
        // The model is a non-static inner class, so it is created through the enclosing protocol
        // instance and keeps a reference to it.
        ExcavationDocumentInfoModel excavationDocumentInfoModel = new ExcavationDocumentInfoModel();

        excavationDocumentInfoModel.setId(item.getInt("Nummer"));
        excavationDocumentInfoModel.setFilename(item.getString("Name"));
        // Size is read as an int here, whereas the absence and expense attachment parsers read it
        // as a long.
        excavationDocumentInfoModel.setSize(item.getInt("Groesse"));

        return excavationDocumentInfoModel;
    }

    /**
     * extra class to keep the just needed attributes
     */
    public class ExcavationDocumentInfoModel
    {
        private int id;
        private String filename;
        private int size;

        public ExcavationDocumentInfoModel()
        {
        }

        public void setId(int id)
        {
            this.id = id;
        }

        public int getId()
        {
            return id;
        }

        public void setFilename(String filename)
        {
            this.filename = filename;
        }

        public String getFilename()
        {
            return filename;
        }

        public void setSize(int size)
        {
            this.size = size;
        }

        public int getSize()
        {
            return size;
        }

        @Override
        public String toString()
        {
            // Returns the file name, so the object appears by that name wherever it is converted
            // to a string.
            return filename;
        }
    }
}
