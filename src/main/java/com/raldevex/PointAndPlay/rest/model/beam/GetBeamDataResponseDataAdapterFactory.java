/*
 * A Gson factory wraps the default adapter for any type so that reading first parses the input
 * into a JSON tree and then binds that tree the normal way. When the bound object is a
 * GetBeamDataResponse.ResponseData, the factory scans the object's keys for two kinds of carrier
 * entries. Keys starting with "InitialCarrier" are added to the initial carrier list, and keys
 * starting with "PointingCarrier" are added to the pointing carrier list. The write side emits
 * nothing.
 */
package com.raldevex.PointAndPlay.rest.model.beam;

import com.raldevex.PointAndPlay.model.BeamCarrier;
import com.raldevex.PointAndPlay.model.PointingCarrier;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

public class GetBeamDataResponseDataAdapterFactory implements TypeAdapterFactory {

  @Override
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {

    // Taking the adapter that comes after this factory lets the wrapper bind the tree without
    // calling itself again.
    final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
    final TypeAdapter<JsonElement> jsonElementTypeAdapter =
        gson.getAdapter(JsonElement.class);
    final TypeAdapter<BeamCarrier> beamCarrierTypeAdapter = gson.getAdapter(BeamCarrier.class);
    final TypeAdapter<PointingCarrier> pointingCarrierTypeAdapter = gson.getAdapter(PointingCarrier.class);

    return new TypeAdapter<T>() {

      @Override
      public void write(JsonWriter out, T value) {
      }

      @Override
      public T read(JsonReader in) throws IOException {
        // Reading into a tree first lets the same JSON be bound by the delegate and then scanned
        // for keys that cannot be mapped to fixed fields.
        JsonElement jsonElement = jsonElementTypeAdapter.read(in);
        T requestData = delegate.fromJsonTree(jsonElement);
        if (requestData instanceof GetBeamDataResponse.ResponseData) {
          GetBeamDataResponse.ResponseData responseData = (GetBeamDataResponse.ResponseData) requestData;

          Set<Map.Entry<String, JsonElement>> requestDataEntries = jsonElement.getAsJsonObject()
              .entrySet();
          for (Map.Entry<String, JsonElement> requestDataEntry : requestDataEntries) {

            String fieldName = requestDataEntry.getKey();
            JsonElement fieldValue = requestDataEntry.getValue();
            // The number after the prefix becomes the carrier id. For example, "InitialCarrier3"
            // gives 3, while "InitialCarrierA" fails to parse and keeps -1.
            if (fieldName.startsWith("InitialCarrier")) {
              int carrierId = -1;
              try {
                carrierId = Integer.parseInt(
                    fieldName.substring("InitialCarrier".length()));
              } catch (NumberFormatException e) {
              }
              BeamCarrier beamCarrier = beamCarrierTypeAdapter.fromJsonTree(fieldValue);
              // The id is set after binding because it comes from the key, not from the carrier's
              // own JSON body.
              beamCarrier.setCarrierId(carrierId);
              responseData.getInitialCarriers().add(beamCarrier);
            } else if (fieldName.startsWith("PointingCarrier")) {
              int carrierId = -1;
              try {
                carrierId = Integer.parseInt(
                    fieldName.substring("PointingCarrier".length()));
              } catch (NumberFormatException e) {
              }
              PointingCarrier pointingCarrier = pointingCarrierTypeAdapter.fromJsonTree(fieldValue);
              // A pointing carrier stores its id on its nested BeamCarrier, so that object must be
              // present in the bound value.
              pointingCarrier.getBeamCarrier().setCarrierId(carrierId);
              responseData.getPointingCarriers().add(pointingCarrier);
            }
          }
        }
        // Values of any other type are returned exactly as the delegate bound them.
        return requestData;
      }

    };
  }
}
